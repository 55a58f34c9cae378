/*
 * Stand-in for the weather service (GET /weather_mini?city=NAME, read by net.CityWeatherService into
 * net.entity.ResponseEntity / CityWeather / WeatherInfo): a plain HTTP server on this machine. It answers
 * {"status":1000,"desc":"OK","data":{"city":…,"forecast":[…]}} for a city in the weather.json it ships beside this
 * file (5 forecast days each, dated from the day of the request) and {"status":1002,…} for any other city.
 */
package com.solnetia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStandIn implements Closeable {
    /** weather.json as shipped, read from the source tree when it is not on the class path. */
    private static final String DATA_FILE = "stubs/run/com/solnetia/standin/weather.json";

    private final Map<String, String> cities;
    private final HttpServer server;

    public WeatherStandIn(int port) throws IOException {
        cities = cities(load());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather_mini", this::weather);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void weather(HttpExchange exchange) throws IOException {
        String city = null;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("city=")) city = pair.substring(5);
            }
        }
        String data = city == null ? null : cities.get(city);
        String json = data != null ? "{\"status\":1000,\"desc\":\"OK\",\"data\":" + dated(data) + "}"
                : "{\"status\":1002,\"desc\":\"invalid city\"}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The forecast days' dates as the service writes them (17日星期四), from today on. */
    private static String dated(String data) {
        Matcher m = Pattern.compile("\"date\": \"[^\"]*\"").matcher(data);
        StringBuffer out = new StringBuffer();
        for (LocalDate day = LocalDate.now(); m.find(); day = day.plusDays(1)) {
            m.appendReplacement(out, "\"date\": \"" + date(day) + "\"");
        }
        return m.appendTail(out).toString();
    }

    /** A day as the service names it: day of month, 日, 星期 and the weekday (天 for Sunday). */
    public static String date(LocalDate day) {
        return day.getDayOfMonth() + "日星期" + "一二三四五六天".charAt(day.getDayOfWeek().getValue() - 1);
    }

    private static String load() throws IOException {
        InputStream in = WeatherStandIn.class.getResourceAsStream("weather.json");
        if (in == null) in = new FileInputStream(new File(DATA_FILE));
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = stream.read(buf); n > 0; n = stream.read(buf)) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Splits the file's top-level object into city name → the JSON text of its data object. */
    private static Map<String, String> cities(String json) {
        Map<String, String> map = new HashMap<>();
        int i = json.indexOf('{') + 1;
        while (true) {
            int q = json.indexOf('"', i);
            if (q < 0) return map;
            int end = json.indexOf('"', q + 1); // city names carry no quotes
            int start = json.indexOf('{', end);
            int j = start, depth = 0;
            boolean inString = false;
            for (; ; j++) {
                char ch = json.charAt(j);
                if (inString) {
                    if (ch == '\\') j++;
                    else if (ch == '"') inString = false;
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{' || ch == '[') {
                    depth++;
                } else if ((ch == '}' || ch == ']') && --depth == 0) {
                    break;
                }
            }
            map.put(json.substring(q + 1, end), json.substring(start, j + 1));
            i = j + 1;
        }
    }
}
