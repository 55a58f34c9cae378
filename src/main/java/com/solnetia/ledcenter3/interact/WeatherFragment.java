/*
 * Fetches a city's forecast from a web service and prints it in a text view. A button tap runs
 * getWeather, which checks the typed city, builds a Retrofit client and enqueues the request. The
 * callback then either shows the text produced by format or a toast. onDestroyView nulls the view
 * fields, and the callbacks check those fields so that a reply arriving after the view is gone is
 * dropped.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.net.CityWeatherService;
import com.solnetia.ledcenter3.net.entity.CityWeather;
import com.solnetia.ledcenter3.net.entity.ResponseEntity;
import com.solnetia.ledcenter3.net.entity.WeatherInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Looks up the forecast of the city typed in the field and shows one line per day: date, type,
 * high-low temperature and wind. Status 1002 means an unknown city; other failures show the
 * service's description or a network error.
 */
public class WeatherFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Button getW;
    private EditText cityName;
    private TextView result;
    private Unbinder unbinder;

    public WeatherFragment() {
        // Required empty public constructor
    }

    public static WeatherFragment newInstance(String param1, String param2) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        unbinder = ButterKnife.bind(this, view);
        // getW comes from the binding; the field and result view are looked up directly here.
        cityName = view.findViewById(R.id.et_city_weather);
        result = view.findViewById(R.id.tv_result_weather);
        getW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWeather();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The callbacks treat a null result as "view gone", so these must be cleared together with
        // the unbinding.
        cityName = null;
        result = null;
    }

    private void getWeather() {
        // Input of only spaces trims to "" and is rejected with a toast before any request is
        // made.
        String city = cityName.getText().toString().trim();
        if (city.isEmpty()) {
            Toast.makeText(getContext(), R.string.weather_city_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A client is built on each tap. The base URL can be replaced through the system property
        // "led.weather.url"; otherwise the built-in default is used.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("led.weather.url", "http://wthrcdn.etouch.cn"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CityWeatherService service = retrofit.create(CityWeatherService.class);
        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the views can be touched there.
        service.getWeather(city).enqueue(new Callback<ResponseEntity<CityWeather>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseEntity<CityWeather>> call,
                                   @NonNull Response<ResponseEntity<CityWeather>> response) {
                // The view may be gone when the answer arrives.
                if (result == null || !isAdded()) {
                    return;
                }
                // Retrofit gives a null body when the HTTP status is not successful or nothing
                // could be parsed.
                ResponseEntity<CityWeather> body = response.body();
                if (body == null) {
                    Toast.makeText(getContext(), R.string.net_unknow_error, Toast.LENGTH_SHORT).show();
                } else if (body.getStatus() == 1002) {
                    Toast.makeText(getContext(), R.string.invalid_city_name, Toast.LENGTH_SHORT).show();
                } else if (body.getStatus() == 1000 && body.getData() != null) {
                    result.setText(format(body.getData()));
                } else {
                    // This also covers status 1000 with no data, in which case the service's desc
                    // text is shown.
                    Toast.makeText(getContext(), body.getDesc(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseEntity<CityWeather>> call, @NonNull Throwable t) {
                if (result != null && isAdded()) {
                    Toast.makeText(getContext(), R.string.net_unknow_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The high and low values start with a two-character label, which is dropped as in
     * TextEditFragmentEx.
     */
    private String format(CityWeather cityWeather) {
        // The text starts with the city, and String.valueOf turns a missing city into the text
        // "null".
        StringBuilder builder = new StringBuilder(String.valueOf(cityWeather.getCity()));
        List<WeatherInfo> forecast = cityWeather.getForecast();
        if (forecast != null) {
            for (WeatherInfo info : forecast) {
                builder.append('\n')
                        .append(info.getDate()).append("  ")
                        .append(info.getType()).append("  ")
                        .append(info.getHigh().substring(2)).append(" - ").append(info.getLow().substring(2)).append("  ")
                        .append(info.getFengxiang()).append(' ').append(info.getFengli());
            }
        }
        return builder.toString();
    }
}
