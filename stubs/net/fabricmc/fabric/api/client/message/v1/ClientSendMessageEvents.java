// Stand-in for Fabric API's ClientSendMessageEvents: only commands the player sends.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<Command> COMMAND = new Event<>(Command.class);

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
