// Stand-in for Fabric API's ScreenEvents: screen init, plus per-screen render events kept for each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    /** Fired after a screen's init has run (also after a re-init on resize). */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    /** Each screen's own events; they go when the screen goes. */
    private static final Map<class_437, PerScreen> EVENTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Fired before the screen draws itself. */
    public static Event<BeforeRender> beforeRender(class_437 screen) {
        return of(screen).beforeRender;
    }

    /** Fired after the screen has drawn itself. */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return of(screen).afterRender;
    }

    /** Fired when the screen is removed, after its own removed(). */
    public static Event<Remove> remove(class_437 screen) {
        return of(screen).remove;
    }

    /**
     * Drops every per-screen listener of the screen. The engine calls this each time the screen is
     * (re)initialised, before its init runs, so listeners added in AFTER_INIT start afresh, and when
     * the screen is closed: listeners that hold their screen would otherwise keep its entry alive.
     */
    public static void clearScreenEvents(class_437 screen) {
        EVENTS.remove(screen);
    }

    static PerScreen of(class_437 screen) {
        if (screen == null) throw new NullPointerException("screen");
        return EVENTS.computeIfAbsent(screen, s -> new PerScreen());
    }

    /** The events of one screen. */
    static final class PerScreen {
        final Event<BeforeRender> beforeRender = new Event<>(listeners -> (screen, drawContext, mouseX, mouseY, tickDelta) -> {
            for (BeforeRender listener : listeners) listener.beforeRender(screen, drawContext, mouseX, mouseY, tickDelta);
        });
        final Event<AfterRender> afterRender = new Event<>(listeners -> (screen, drawContext, mouseX, mouseY, tickDelta) -> {
            for (AfterRender listener : listeners) listener.afterRender(screen, drawContext, mouseX, mouseY, tickDelta);
        });
        final Event<Remove> remove = new Event<>(listeners -> screen -> {
            for (Remove listener : listeners) listener.onRemove(screen);
        });
        final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = new Event<>(listeners -> (screen, click) -> {
            for (ScreenMouseEvents.AllowMouseClick listener : listeners)
                if (!listener.allowMouseClick(screen, click)) return false;
            return true;
        });
        final Event<ScreenMouseEvents.AllowMouseRelease> allowMouseRelease = new Event<>(listeners -> (screen, click) -> {
            for (ScreenMouseEvents.AllowMouseRelease listener : listeners)
                if (!listener.allowMouseRelease(screen, click)) return false;
            return true;
        });
        final Event<ScreenMouseEvents.AllowMouseDrag> allowMouseDrag = new Event<>(listeners -> (screen, click, horizontalAmount, verticalAmount) -> {
            for (ScreenMouseEvents.AllowMouseDrag listener : listeners)
                if (!listener.allowMouseDrag(screen, click, horizontalAmount, verticalAmount)) return false;
            return true;
        });
        final Event<ScreenMouseEvents.AllowMouseScroll> allowMouseScroll = new Event<>(listeners -> (screen, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
            for (ScreenMouseEvents.AllowMouseScroll listener : listeners)
                if (!listener.allowMouseScroll(screen, mouseX, mouseY, horizontalAmount, verticalAmount)) return false;
            return true;
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeRender {
        void beforeRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
