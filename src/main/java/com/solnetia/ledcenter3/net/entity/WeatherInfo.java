package com.solnetia.ledcenter3.net.entity;

/**
 * One day of the forecast. The service sends display strings: date ends with the weekday, high
 * and low carry a two-character label before the temperature, fengxiang is the wind direction and
 * fengli the wind force.
 */
public class WeatherInfo {
    private String date;
    private String type;
    private String high;
    private String low;
    private String fengxiang;
    private String fengli;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getFengxiang() {
        return fengxiang;
    }

    public String getFengli() {
        return fengli;
    }
}
