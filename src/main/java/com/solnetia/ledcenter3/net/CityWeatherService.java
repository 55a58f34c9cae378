/*
 * Retrofit endpoint: a GET on /weather_mini with the city name as the city query parameter,
 * returning wrapped CityWeather data.
 */
package com.solnetia.ledcenter3.net;

import com.solnetia.ledcenter3.net.entity.CityWeather;
import com.solnetia.ledcenter3.net.entity.ResponseEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CityWeatherService {

    @GET("/weather_mini")
    Call<ResponseEntity<CityWeather>> getWeather(@Query("city") String cityName);
}
