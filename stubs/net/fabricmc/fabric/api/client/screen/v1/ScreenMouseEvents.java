// Stand-in for Fabric API's ScreenMouseEvents: per-screen mouse events; a listener returning false cancels the action.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    /** Asked before the screen handles a mouse press; false stops later listeners and the screen. */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ScreenEvents.of(screen).allowMouseClick;
    }

    /** Asked before the screen handles a mouse release. */
    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ScreenEvents.of(screen).allowMouseRelease;
    }

    /** Asked before the screen handles a drag with a button held. */
    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return ScreenEvents.of(screen).allowMouseDrag;
    }

    /** Asked before the screen handles a scroll. */
    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return ScreenEvents.of(screen).allowMouseScroll;
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, class_11909 click);
    }

    @FunctionalInterface
    public interface AllowMouseDrag {
        boolean allowMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
