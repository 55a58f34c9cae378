package com.solnetia.ledcenter3.net.entity;

import java.util.List;

/**
 * The "data" object of the weather reply: the city and its forecast, today first.
 */
public class CityWeather {
    private String city;
    private List<WeatherInfo> forecast;

    public String getCity() {
        return city;
    }

    public List<WeatherInfo> getForecast() {
        return forecast;
    }
}
