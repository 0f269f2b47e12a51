/*
 * Stand-in for the app's backend, which can't be had here: an HTTP server on a loopback port that records
 * each request's params by path (report, upgrade, ad_stat, ...), serves the config with a home URL,
 * and logs a device in by its oaid, else its device_id: the same user for the same device, refused
 * when it has neither. The tests and the README's start command start it.
 */
package com.bridatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class StandInServer {
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Integer> users = new HashMap<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        Scanner pairs = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
        while (pairs.hasNext()) {
            String[] keyValue = pairs.next().split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(params);
        String device = params.getOrDefault("oaid", "").isEmpty() ? params.getOrDefault("device_id", "") : params.get("oaid");
        String answer = "{\"code\":1}";
        if (path.equals("config")) {
            answer = "{\"code\":1,\"data\":{\"home_url\":\"" + url() + "home\"}}";
        } else if (path.equals("login")) {
            answer = device.isEmpty() ? "{\"code\":0,\"msg\":\"unknown device\"}"
                    : "{\"code\":1,\"data\":{\"uid\":" + users.computeIfAbsent(device, d -> users.size() + 1) + "}}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
