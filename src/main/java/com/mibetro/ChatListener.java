/*
 * Watches outgoing commands and incoming messages to capture an API key and, as a fallback,
 * balances. Sending the api command opens a 5-second window in which the first message containing
 * 32 or more key characters is saved via ModConfig.setApiKey, and that message is not parsed for
 * balances. Otherwise, while no key is configured, each chat or non-overlay game message is tested
 * against BALANCE_PATTERNS, and the first match goes to BalanceCache.
 */
package com.mibetro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class ChatListener {

    private static boolean expectingApiKey = false;
    private static long apiKeyExpireTime = 0;

    private static final Pattern API_KEY_PATTERN = Pattern.compile("[A-Za-z0-9\\-_]{32,}");

    /**
     * Amount with optional thousands commas, decimals and a K/M/B suffix, e.g. 1,250.5M.
     */
    private static final String NUM = "([\\d,]+(?:\\.\\d+)?[KMBkmb]?)";

    /**
     * Tried in order, and the first match wins. One-group patterns credit the local player, while
     * two-group patterns take the name from group 1. The last pattern matches any $ amount.
     */
    private static final Pattern[] BALANCE_PATTERNS = {
            Pattern.compile("(?i)your balance(?:\\s+is)?[:\\s]+\\$?" + NUM),
            Pattern.compile("(?i)^\\s*balance[:\\s]+\\$?" + NUM),
            Pattern.compile("(?i)you have \\$?" + NUM),
            Pattern.compile("(?i)([A-Za-z0-9_]{1,16})'s balance[:\\s]+\\$?" + NUM),
            Pattern.compile("(?i)\\[(?:economy|eco|bal(?:ance)?|bank|money)\\]\\s+([A-Za-z0-9_]{1,16})[:\\s]+\\$?" + NUM),
            Pattern.compile("(?i)([A-Za-z0-9_]{1,16}) has \\$?" + NUM),
            Pattern.compile("\\$" + NUM),
    };

    public static void register() {

        ClientSendMessageEvents.COMMAND.register(command -> {
            // Compared after trimming, so only the bare api command opens the window.
            if (command.trim().equalsIgnoreCase("api") || command.trim().equalsIgnoreCase("api ")) {
                expectingApiKey = true;
                apiKeyExpireTime = System.currentTimeMillis() + 5000;
            }
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) return;
            String text = message.getString();
            if (!tryParseApiKey(text)) {
                parseBalanceMessage(text);
            }
        });

        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            String text = message.getString();
            if (!tryParseApiKey(text)) {
                parseBalanceMessage(text);
            }
        });
    }

    private static boolean tryParseApiKey(String text) {
        if (!expectingApiKey) return false;

        if (System.currentTimeMillis() > apiKeyExpireTime) {
            expectingApiKey = false;
            return false;
        }

        Matcher m = API_KEY_PATTERN.matcher(text);
        if (m.find()) {
            String candidate = m.group();
            if (candidate.length() >= 32) {
                expectingApiKey = false;
                ModConfig.setApiKey(candidate);
                BalanceDisplayMod.LOGGER.info("[MibeTro] API key saved automatically!");

                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("§a[MibeTro] §fAPI key saved! Balances will now load automatically."),
                            false
                    );
                }
                return true;
            }
        }
        return false;
    }

    private static void parseBalanceMessage(String text) {
        if (ModConfig.hasApiKey()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        String localPlayer = client.field_1724.method_5477().getString();

        // Example: "Steve's balance: $1,250.00K" fails the first three patterns, matches the
        // fourth, and is stored as "1,250K" under "steve".
        for (Pattern pattern : BALANCE_PATTERNS) {
            Matcher m = pattern.matcher(text);
            if (m.find()) {
                if (m.groupCount() == 1) {
                    BalanceCache.setBalance(localPlayer, clean(m.group(1)));
                } else {
                    BalanceCache.setBalance(m.group(1), clean(m.group(2)));
                }
                return;
            }
        }
    }

    /**
     * Drops a trailing .00 or .0 before any letter suffix, so "875.00M" becomes "875M" and "12.0"
     * becomes "12", while "875.50M" is left unchanged.
     */
    private static String clean(String raw) {
        return raw.replaceAll("\\.00([A-Za-z]*)$", "$1")
                .replaceAll("\\.0([A-Za-z]*)$", "$1");
    }
}
