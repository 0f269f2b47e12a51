/*
 * Stand-in for the securityhttp library's request class, which no registry serves: d(Map) sets the
 * default params, and post sends them with each request's own as a form over plain HTTP.
 */
package com.kk.securityhttp.net.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class a {
    private static volatile Map<String, String> defaultParams = new HashMap<>();

    public static void d(Map<String, String> params) {
        defaultParams = params;
    }

    /**
     * Returns the answer's body; an error status or no answer throws.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        Map<String, String> all = new HashMap<>(defaultParams);
        all.putAll(params);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : all.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
