/*
 * Holds a single-thread executor and a getWeather entry point that takes a city name.
 */
package com.solnetia.ledcenter3.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkUtil {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void getWeather(String city) {
    }
}
