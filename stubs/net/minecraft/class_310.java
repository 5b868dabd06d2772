// Stand-in for Minecraft's client (class_310). No window and no server: it runs 20 ticks a second and
// takes console lines, one a tick, as the player's or the server's doing (the README lists them).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The game loop the host hands over to; returns on "quit" or at the end of the input. */
    public void run(String username) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (IOException ignored) {
            }
            lines.add("quit");
        });
        console.setDaemon(true);
        console.start();
        // Ticks here come from a 50 ms sleep after each step, so they fall below 20 a second when
        // work takes time. Minecraft's own timer instead catches up on lost ticks.
        for (String line = ""; !line.equals("quit"); Thread.sleep(50)) {
            line = Objects.requireNonNullElse(lines.poll(), "");
            if (!line.isEmpty()) handle(line, username);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        }
    }

    private void handle(String line, String username) {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (line.startsWith("/")) {
            ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(line.substring(1));
        } else if (words[0].equals("key")) {
            class_304.press(arg.toUpperCase().charAt(0));
        } else if (words[0].equals("connect")) {
            field_1724 = new class_746(new GameProfile(UUID.randomUUID(), username));
            field_1687 = new class_638();
            field_1687.method_18456().add(field_1724);
        } else if (field_1687 == null) {
            if (!words[0].equals("quit")) System.out.println("Not in a world: connect first");
        } else switch (words[0]) {
            case "join" -> field_1687.method_18456().add(new class_742(new GameProfile(UUID.randomUUID(), arg)));
            case "leave" -> field_1687.method_18456().removeIf(p -> p.method_5477().getString().equals(arg));
            case "chat" -> ClientReceiveMessageEvents.CHAT.invoker()
                    .onReceiveChatMessage(class_2561.method_43470(arg), null, null, null, Instant.now());
            case "game", "overlay" -> ClientReceiveMessageEvents.GAME.invoker()
                    .onReceiveGameMessage(class_2561.method_43470(arg), words[0].equals("overlay"));
            case "names" -> field_1687.method_18456().forEach(p -> System.out.println(p.method_5476()));
            case "disconnect" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), this);
                field_1687 = null;
                field_1724 = null;
            }
            case "quit" -> { }
            default -> System.out.println("Unknown command: " + line);
        }
    }
}
