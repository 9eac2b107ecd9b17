package de.renvivex.opcore.client;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Edit mode for the job tracker: drag the overlay to a new position, with a live preview.
 */
@Environment(EnvType.CLIENT)
public class JobHudEditScreen extends class_437 {

    // mouse drag state
    private final class_437 parent;
    private boolean dragging = false;
    /**
     * Offset of the grab point inside the overlay, so it keeps its place under the cursor while
     * dragging.
     */
    private int grabDx, grabDy;
    private boolean wasPressed = false;

    // set when mouse input arrives via the event path, switches off polling
    private boolean eventMode = false;

    // size of the overlay as of the last frame, for the mouse events
    private int panelW = 100, panelH = 60;

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // If super already handled the press, no drag starts.
        if (super.method_25402(event, doubleClick)) return true;
        eventMode = true;
        int mx = (int) event.comp_4798();
        int my = (int) event.comp_4799();
        int x = OpcoreConfig.jobHudX;
        int y = OpcoreConfig.jobHudY;
        // Edges count as inside; the hit box is the size from the last frame.
        if (mx >= x && mx <= x + panelW && my >= y && my <= y + panelH) {
            dragging = true;
            grabDx = mx - x;
            grabDy = my - y;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (dragging) {
            eventMode = true;
            // Clamped so the overlay stays on screen: width 320 and panelW 100 allow X from 0 to
            // 220; a panel wider than the screen ends up at 0.
            OpcoreConfig.jobHudX = Math.max(0, Math.min(this.field_22789 - panelW, (int) event.comp_4798() - grabDx));
            OpcoreConfig.jobHudY = Math.max(0, Math.min(this.field_22790 - panelH, (int) event.comp_4799() - grabDy));
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        dragging = false;
        return super.method_25406(event);
    }

    public JobHudEditScreen(class_437 parent) {
        super(class_2561.method_43470("Job-Tracker verschieben"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() { // init
        int cx = this.field_22789 / 2;
        int y = this.field_22790 - 28;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zurücksetzen"), btn -> {
            // Changed only in memory; close writes the config.
            OpcoreConfig.jobHudX = 6;
            OpcoreConfig.jobHudY = 6;
        }).method_46434(cx - 105, y, 100, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zurück"), btn -> this.method_25419())
                .method_46434(cx + 5, y, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // only a dim backdrop, so the game underneath stays visible
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        List<class_2561> lines = JobTracker.sampleLines();
        int[] size = JobTracker.scaledSize(this.field_22793, lines);
        panelW = size[0];
        panelH = size[1];

        // drag fallback while no mouse events have arrived: the button state is polled
        // from the game window
        boolean pressed = !eventMode && leftDown();
        // Only a fresh press can start a drag, so holding the button and moving onto the overlay
        // does not grab it.
        if (pressed && !wasPressed) {
            int x = OpcoreConfig.jobHudX, y = OpcoreConfig.jobHudY;
            if (mouseX >= x && mouseX <= x + size[0] && mouseY >= y && mouseY <= y + size[1]) {
                dragging = true;
                grabDx = mouseX - x;
                grabDy = mouseY - y;
            }
        }
        // In polling mode the release is seen here; in event mode the release handler ends the
        // drag.
        if (!eventMode && !pressed) dragging = false;
        wasPressed = pressed;
        if (dragging) {
            OpcoreConfig.jobHudX = Math.max(0, Math.min(this.field_22789 - size[0], mouseX - grabDx));
            OpcoreConfig.jobHudY = Math.max(0, Math.min(this.field_22790 - size[1], mouseY - grabDy));
        }

        JobTracker.drawScaled(g, this.field_22793, lines, OpcoreConfig.jobHudX, OpcoreConfig.jobHudY);

        class_2561 hint = class_2561.method_43470("Ziehe das Fenster mit der linken Maustaste an die gewünschte Stelle");
        g.method_51439(this.field_22793, hint, (this.field_22789 - this.field_22793.method_27525(hint)) / 2,
                this.field_22790 / 2 - 4, 0xFFFFFFFF, true);

        super.method_25394(g, mouseX, mouseY, delta);
    }

    /**
     * Shared by all instances; 0 means not yet looked up, so after a failure the lookup is tried
     * again next frame.
     */
    private static long windowHandle = 0;

    /** left mouse button down while the screen is open. */
    private static boolean leftDown() {
        class_310 mc = class_310.method_1551();
        try {
            if (windowHandle == 0) {
                // the handle accessor is looked up by name, trying both known names
                Object window = mc.method_22683();
                java.lang.reflect.Method m;
                try { m = window.getClass().getMethod("method_4490"); }
                catch (NoSuchMethodException e) { m = window.getClass().getMethod("getWindow"); }
                windowHandle = (long) m.invoke(window);
            }
            if (GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS)
                return true;
        } catch (Throwable ignored) {}
        // fall back to the mouse handler's left-button flag
        return mc.field_1729.method_1608();
    }

    @Override
    public void method_25419() { // close
        // Saves the position and the reset values, then returns to the screen that opened this
        // one.
        OpcoreConfig.save();
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public boolean method_25421() { // shouldPause
        // The game keeps running, so the preview sits over the live game.
        return false;
    }
}
