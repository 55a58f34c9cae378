/*
 * Stand-in for the login server (POST /tmnl/login/loginCheck with the form fields loginName, loginPassword and
 * operatorCode, read by interact.LoginActivity into pojo.LoginResponsePojo): a plain HTTP server on this machine.
 * It answers {"code":0,"msg":"OK"} for a user and password it holds and {"code":1,…} otherwise.
 */
package com.solnetia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoginStandIn implements Closeable {
    private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    private final HttpServer server;

    public LoginStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tmnl/login/loginCheck", this::loginCheck);
        server.start();
    }

    public LoginStandIn addUser(String name, String password) {
        users.put(name, password);
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void loginCheck(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[1024];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) raw.write(buf, 0, n);
        }
        for (String pair : new String(raw.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String password = users.get(form.get("loginName"));
        boolean ok = "POST".equals(exchange.getRequestMethod()) && password != null
                && password.equals(form.get("loginPassword"));
        byte[] body = (ok ? "{\"code\":0,\"msg\":\"OK\"}" : "{\"code\":1,\"msg\":\"wrong user name or password\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
