/*
 * Prefixes each line of a module's message with its source in brackets and hands it to the chat
 * consumer given at construction.
 */
package dev.bralero.core.notify;

import java.util.List;
import java.util.function.Consumer;

/** Shows module messages to the player through the host's chat. */
public final class NotificationManager {

    private final Consumer<String> chat;

    public NotificationManager(Consumer<String> chat) {
        this.chat = chat;
    }

    /** Hands each line to the chat, marked with its source. */
    public void send(String source, List<String> lines) {
        // For source Spawner Notifier and line x, the chat receives [Spawner Notifier] x. An empty
        // list sends nothing.
        lines.forEach(line -> chat.accept("[" + source + "] " + line));
    }
}
