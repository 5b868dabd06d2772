/*
 * Fetches one player's stats over HTTP, with a base URL that the mibetro.api_url system property
 * can override and the API key sent in the Authorization header. fetchBalance returns an already
 * completed future when the name or key is missing or the request cannot be built. Otherwise, on a
 * 200 response, it reads result.money, formats it with formatMoney and stores it in BalanceCache.
 * Failures are logged, a missing money field is skipped, and in both cases the cached value is
 * left unchanged.
 */
package com.mibetro;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

public class DonutApi {

    private static final String BASE_URL = System.getProperty("mibetro.api_url", "https://api.donutsmp.net/v1/stats/");
    /**
     * Shared by all requests, and follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    public static CompletableFuture<Void> fetchBalance(String username, String apiKey) {
        if (username == null || username.isEmpty()) return CompletableFuture.completedFuture(null);
        if (apiKey == null || apiKey.isEmpty() || apiKey.equalsIgnoreCase("YOUR_API_KEY_HERE")) {
            return CompletableFuture.completedFuture(null);
        }

        HttpRequest request;
        try {
            // The name is appended as is. A name that makes an invalid URI, such as one with a
            // space, is caught below and yields a completed future.
            request = HttpRequest.newBuilder()
                    .uri(URI.create(BASE_URL + username))
                    .header("Authorization", apiKey)
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            return CompletableFuture.completedFuture(null);
        }

        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    if (response.statusCode() == 200) {
                        try {
                            JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
                            JsonObject result = root.getAsJsonObject("result");
                            if (result != null && result.has("money")) {
                                double money = result.get("money").getAsDouble();
                                String formatted = formatMoney(money);
                                BalanceCache.setBalance(username, formatted);
                                BalanceDisplayMod.LOGGER.info("[MibeTro] Fetched {}: ${}", username, formatted);
                            }
                        } catch (Exception parseError) {
                            BalanceDisplayMod.LOGGER.warn("[MibeTro] Parse error for {}: {}", username, parseError.getMessage());
                        }
                    } else {
                        BalanceDisplayMod.LOGGER.warn("[MibeTro] API returned {} for {}", response.statusCode(), username);
                    }
                })
                .exceptionally(error -> {
                    // Returning null here means the returned future completes normally after a
                    // failed request.
                    BalanceDisplayMod.LOGGER.warn("[MibeTro] Request failed for {}: {}", username, error.getMessage());
                    return null;
                });
    }

    /**
     * Scales by the largest unit reached, with one decimal: 875500000 gives "875.5M", 1234 gives
     * "1.2K", and 999 gives "999".
     */
    public static String formatMoney(double amount) {
        if (amount >= 1_000_000_000) return String.format("%.1fB", amount / 1_000_000_000);
        if (amount >= 1_000_000) return String.format("%.1fM", amount / 1_000_000);
        if (amount >= 1_000) return String.format("%.1fK", amount / 1_000);
        return String.format("%.0f", amount);
    }
}
