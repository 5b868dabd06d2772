/*
 * Adds a coloured "$balance" suffix to the text returned by method_5476, using balances held in
 * BalanceCache under the name from method_7334. On a cache miss, it asks DonutApi to fetch that
 * balance only when an API key is set and BalanceCache.shouldFetch allows it, then leaves the text
 * unchanged until a later call finds a cached value.
 */
package com.mibetro.mixin;

import com.mibetro.BalanceCache;
import com.mibetro.BalanceDisplayMod;
import com.mibetro.DonutApi;
import com.mibetro.ModConfig;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerNameTagMixin {

    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true)
    private void appendBalance(CallbackInfoReturnable<class_2561> cir) {
        class_1657 self = (class_1657) (Object) this;

        String playerName = self.method_7334().name();
        if (playerName == null || playerName.isEmpty()) return;

        String balance = BalanceCache.getBalance(playerName);
        if (balance == null || balance.isEmpty()) {
            if (ModConfig.hasApiKey() && BalanceCache.shouldFetch(playerName)) {
                BalanceCache.markFetched(playerName);
                BalanceDisplayMod.LOGGER.info("[MibeTro] Fetching balance for {}", playerName);
                DonutApi.fetchBalance(playerName, ModConfig.getApiKey());
            }
            return;
        }

        class_124 color = balanceColor(balance);
        // Appends the original text, two spaces and the styled amount to a new empty text; "Steve"
        // with "12.5B" becomes "Steve  $12.5B".
        cir.setReturnValue(class_2561.method_43473().method_10852(cir.getReturnValue())
                .method_10852(class_2561.method_43470("  "))
                .method_10852(class_2561.method_43470("$" + balance).method_27692(color)));
    }

    // Balances in billions get their own colours; everything else uses the default.
    private static class_124 balanceColor(String balance) {
        if (balance == null || balance.isEmpty()) return class_124.field_1060;
        String upper = balance.toUpperCase();
        try {
            if (upper.endsWith("B")) {
                // Drops the trailing B: "12.5B" gives 12.5, so field_1061; "3B" gives field_1065;
                // "xB" throws and falls through to field_1060.
                double val = Double.parseDouble(upper.substring(0, upper.length() - 1));
                return val >= 10.0 ? class_124.field_1061 : class_124.field_1065;
            }
        } catch (NumberFormatException ignored) {}
        return class_124.field_1060;
    }
}
