/*
 * Sends a GET to the URL and returns the body decoded as UTF-8, whatever the status code.
 * Connecting may take 10 seconds and the whole exchange 30; a timeout surfaces as an IOException.
 * Each call builds its own client.
 */
package com.torvilix.authtication;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * https GET请求，证书按JDK标准信任库校验
 */
public class HttpsClient {

    public static String doGet(String url) throws IOException, InterruptedException {
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
        return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }
}
