/*
 * Client entry point that loads the config and registers a refresh key bound to B by default, the
 * chat listener, a disconnect hook that clears BalanceCache, and a per-tick handler. Each tick
 * first handles key presses with a forced fetch. It then counts down a tick timer, and when that
 * expires with a world, a player and an API key present, it requests balances for the players in
 * client.field_1687 whose entries are due.
 */
package com.mibetro;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_742;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalanceDisplayMod implements ClientModInitializer {

    public static final String MOD_ID = "mibetro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static class_304 refreshKey;

    /**
     * Ticks until the next automatic pass. The first pass fires after 80 ticks and later ones
     * after getRefreshSeconds() * 20, e.g. 600 ticks for 30 seconds.
     */
    private int resetTimer = 80;

    @Override
    public void onInitializeClient() {
        ModConfig.load();

        refreshKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mibetro.refresh",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                new class_304.class_11900(class_2960.method_60655(MOD_ID, "general"))
        ));

        ChatListener.register();

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BalanceCache.clear());

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        if (!ModConfig.hasApiKey()) {
            LOGGER.warn("[MibeTro] No API key set! Open .minecraft/config/mibetro.properties " +
                    "and paste your key (get it with /api on DonutSMP).");
        } else {
            LOGGER.info("[MibeTro] Loaded with API key. Balances will auto-refresh every {}s.",
                    ModConfig.getRefreshSeconds());
        }
    }

    private void onTick(class_310 client) {
        // A forced pass runs each time refreshKey.method_1436() returns true, whatever the timer
        // or API key. Without a key the fetch returns at once, but the names are still marked.
        while (refreshKey.method_1436()) {
            if (client.field_1687 != null) {
                LOGGER.info("[MibeTro] Force-refreshing all nearby players...");
                fetchNearbyPlayers(client, true);
            }
        }

        if (--resetTimer > 0) return;
        // The timer is reset before the world and key checks, so a skipped pass still waits a full
        // interval.
        resetTimer = ModConfig.getRefreshSeconds() * 20;

        if (client.field_1687 == null || client.field_1724 == null) return;
        if (!ModConfig.hasApiKey()) return;

        fetchNearbyPlayers(client, false);
    }

    private void fetchNearbyPlayers(class_310 client, boolean forceRefresh) {
        if (client.field_1687 == null) return;
        String apiKey = ModConfig.getApiKey();

        for (class_742 player : client.field_1687.method_18456()) {
            String name = player.method_5477().getString();
            if (name == null || name.isEmpty()) continue;

            // markFetched runs before the async request, so the name is not asked for again until
            // the interval passes, even if this request fails.
            if (forceRefresh || BalanceCache.shouldFetch(name)) {
                BalanceCache.markFetched(name);
                DonutApi.fetchBalance(name, apiKey);
            }
        }
    }
}
