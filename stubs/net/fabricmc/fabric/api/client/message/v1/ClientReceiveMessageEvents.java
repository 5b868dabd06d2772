// Stand-in for Fabric API's ClientReceiveMessageEvents: game (system) and chat messages arriving.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/**
 * Only the two notification events exist here. Fabric API also has ALLOW_ and MODIFY_ events for
 * game and chat messages, which can block or change them.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(Game.class);
    public static final Event<Chat> CHAT = new Event<>(Chat.class);

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                class_2556.class_7602 params, Instant receptionTimestamp);
    }
}
