/*
 * Holds the API key and refresh interval in static fields backed by mibetro.properties in the
 * loader's config directory. load reads the file at startup or writes defaults if it is missing,
 * and setApiKey saves at once. An empty key is written as the YOUR_API_KEY_HERE placeholder, which
 * hasApiKey and DonutApi both treat as no key.
 */
package com.mibetro;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class ModConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("mibetro.properties");

    private static String apiKey = "";
    private static int refreshSeconds = 30;

    public static void load() {
        if (!CONFIG_PATH.toFile().exists()) {
            save();
            return;
        }

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(CONFIG_PATH.toFile())) {
            props.load(fis);
            apiKey = props.getProperty("api_key", "").trim();
            // Read errors are ignored. If the number fails to parse, the key read on the line
            // above is kept and refreshSeconds keeps its prior value.
            refreshSeconds = Integer.parseInt(props.getProperty("refresh_seconds", "30").trim());
        } catch (Exception e) {
        }
    }

    public static void save() {
        Properties props = new Properties();
        props.setProperty("api_key", apiKey.isEmpty() ? "YOUR_API_KEY_HERE" : apiKey);
        props.setProperty("refresh_seconds", String.valueOf(refreshSeconds));

        try (FileOutputStream fos = new FileOutputStream(CONFIG_PATH.toFile())) {
            props.store(fos, "DonutSMP Balance Display\nGet your API key by typing /api in-game on DonutSMP\nrefresh_seconds = how often each player's balance is re-fetched (default 30)");
        } catch (Exception e) {
        }
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String key) {
        apiKey = key;
        save();
    }

    public static int getRefreshSeconds() {
        // The stored value is clamped on read to at least 10, so a 5 in the file behaves as 10.
        return Math.max(10, refreshSeconds);
    }

    public static boolean hasApiKey() {
        return !apiKey.isEmpty() && !apiKey.equalsIgnoreCase("YOUR_API_KEY_HERE");
    }
}
