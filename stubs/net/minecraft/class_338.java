// Stand-in for Minecraft's class_338 (ChatHud): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Keeps the chat lines shown to the player, oldest first. */
public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    /** addMessage */
    public synchronized void method_1812(class_2561 message) {
        // Nothing is dropped here; the game's chat keeps only the newest 100 messages.
        messages.add(message);
    }

    /** clear(clearHistory) */
    public synchronized void method_1808(boolean clearHistory) {
        messages.clear();
    }

    /** A copy of the chat lines, oldest first. */
    public synchronized List<class_2561> getMessages() {
        return new ArrayList<>(messages);
    }
}
