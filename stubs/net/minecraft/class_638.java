// Stand-in for Minecraft's class_638 (ClientWorld): only the members the mod uses.
package net.minecraft;

/** The client's copy of the world the player is in: its tick count and its scoreboard. */
public class class_638 extends class_1937 {
    private final class_269 scoreboard = new class_269();
    private long time;

    public class_638() {
        super(true);
    }

    /** The world's time in ticks; it advances once a client tick. */
    public long method_75260() {
        return time;
    }

    /** getScoreboard */
    public class_269 method_8428() {
        return scoreboard;
    }

    /** tickTime: one tick passes. */
    public void method_8441() {
        time++;
    }
}
