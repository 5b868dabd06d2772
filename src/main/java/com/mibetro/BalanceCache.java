/*
 * Stores, per lowercased player name, a balance display string and the time its last fetch began.
 * Both live in static concurrent maps shared by the tick loop, the chat handlers and the async
 * HTTP callbacks. shouldFetch and markFetched throttle requests against the configured refresh
 * interval, and clear empties both maps together.
 */
package com.mibetro;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BalanceCache {
    // player name (lowercase) -> formatted balance string (e.g. "875.5M")
    private static final Map<String, String> BALANCES = new ConcurrentHashMap<>();
    // player name (lowercase) -> last fetch timestamp (ms)
    private static final Map<String, Long> FETCH_TIME = new ConcurrentHashMap<>();

    public static void setBalance(String playerName, String balance) {
        BALANCES.put(playerName.toLowerCase(), balance);
    }

    public static String getBalance(String playerName) {
        return BALANCES.get(playerName.toLowerCase());
    }

    public static boolean hasBalance(String playerName) {
        return BALANCES.containsKey(playerName.toLowerCase());
    }

    /**
     * True for a name never marked, or once the interval has passed. With 30 seconds configured, a
     * mark at t=0 ms allows a new fetch from t=30000.
     */
    public static boolean shouldFetch(String playerName) {
        Long last = FETCH_TIME.get(playerName.toLowerCase());
        if (last == null) return true;
        long refreshMs = ModConfig.getRefreshSeconds() * 1000L;
        return System.currentTimeMillis() - last >= refreshMs;
    }

    public static void markFetched(String playerName) {
        FETCH_TIME.put(playerName.toLowerCase(), System.currentTimeMillis());
    }

    public static boolean isEmpty() {
        return BALANCES.isEmpty();
    }

    public static void clear() {
        BALANCES.clear();
        FETCH_TIME.clear();
    }
}
