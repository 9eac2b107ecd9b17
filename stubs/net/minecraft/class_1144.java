// Stand-in for Minecraft's class_1144 (SoundManager): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Keeps the sounds played, oldest first. */
public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    /** play */
    public synchronized void method_4873(class_1113 sound) {
        // Only records the sound, and nothing is heard. The real SoundManager plays it and keeps
        // no list of played sounds.
        played.add(sound);
    }

    /** A copy of the sounds played so far, oldest first. */
    public synchronized List<class_1113> getPlayed() {
        return new ArrayList<>(played);
    }
}
