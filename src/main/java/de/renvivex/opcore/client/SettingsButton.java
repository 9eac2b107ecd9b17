package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_490;
import net.minecraft.class_7417;

/**
 * "OPCore Settings" — a button with a gear ICON in the player inventory.
 * On clicking, it opens the settings menu ({@link OpcoreSettingsScreen}).
 * Also hooks container screens for tool-button clicks and diagnostics.
 */
@Environment(EnvType.CLIENT)
public final class SettingsButton {

    private SettingsButton() {}

    private static final String LABEL = "OPCore Settings";
    private static final int H = 18;
    private static final class_2960 ICON =
        class_2960.method_60655("opcore",
            "textures/gui/settings_icon.png");

    /**
     * Shared by all screens. render rewrites these values every frame, and onClick and box() read
     * whatever the last frame left.
     */
    private static int bx, by, bw, defBx, defBy;
    private static boolean shown;
    /** Right edge of the last rendered container window. */
    public static int splitX;

    /** Event phase that runs before the default phase. */
    private static final class_2960 TOOLS_EARLY = class_2960.method_60655("opcore", "tools_early");
    /** Ticks until the focus after a click is logged (0 = idle). */
    private static int focusCheck = 0;

    /**
     * Counts down once per client tick and logs exactly once when the count reaches zero. If no
     * screen is open at that tick, nothing is logged.
     */
    private static void focusTick(class_310 mc) {
        if (focusCheck > 0 && --focusCheck == 0 && mc.field_1755 != null) {
            class_364 f = mc.field_1755.method_25399();
            Diag.log("focus", 15, "Fokus nach Klick: " + (f == null ? "keiner" : f.getClass().getName()));
        }
    }

    /**
     * Call only once. Each call adds another tick listener and another init hook, so every click
     * handler and log would run twice.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(SettingsButton::focusTick);
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (screen instanceof class_465<?> as) {
                ScreenEvents.afterRender(screen)
                    .register((s, g, mx, my, delta) -> de.renvivex.opcore.client.InventoryTheme.headerOverlay(g, s, mx, my));
                // Own phase ahead of the default one: the tool buttons get the click first.
                Event<ScreenMouseEvents.AllowMouseClick> clickEvent =
                    ScreenMouseEvents.allowMouseClick(screen);
                // This ordering makes TOOLS_EARLY listeners run before any listener in the default
                // phase.
                clickEvent.addPhaseOrdering(TOOLS_EARLY, Event.DEFAULT_PHASE);
                clickEvent.register(TOOLS_EARLY, (s, click) -> {
                    // The || chain stops at the first handler that reports a hit, so the earlier
                    // handlers take precedence over later ones.
                    boolean hit = de.renvivex.opcore.client.AhLayout.onClick(as, click)
                        || de.renvivex.opcore.client.ContainerTools.onClick(as, 0, 0, 0, click)
                        || de.renvivex.opcore.client.MarketRecent.onClick(as, click)
                        || de.renvivex.opcore.client.AhHistoryButton.onClick(as, click)
                        || de.renvivex.opcore.client.AhShortcuts.onClick(as, click)
                        // Shortcut buttons of the player inventory:
                        || (as instanceof class_490
                            && de.renvivex.opcore.client.InvShortcuts.onJobClick(click));
                    // Click diagnosis: every click outside the player inventory is logged,
                    // in the inventory only tool-button hits.
                    if (!(as instanceof class_490)) {
                        // log the focus a few ticks after the click
                        focusCheck = 3;
                        Diag.log("click-" + as.getClass().getSimpleName(), 25,
                            "Klick x=" + (int) click.comp_4798() + " y=" + (int) click.comp_4799()
                            + " Taste=" + click.method_74245() + " Knopf-Treffer=" + hit
                            + " Fenster=" + as.getClass().getSimpleName());
                    } else if (hit) {
                        Diag.log("click-inv-tool", 10,
                            "Werkzeug-Knopf im Inventar getroffen x=" + (int) click.comp_4798() + " y=" + (int) click.comp_4799());
                    }
                    // A hit returns false, which blocks the click from the screen; a miss passes
                    // it through.
                    return !hit; // hit → the screen itself does not see the click
                });
                // Diagnostic list of child widgets. Those that are class_339 also get their
                // position and size, e.g. "Name@10,20 80x16 | ".
                StringBuilder kids = new StringBuilder();
                for (class_364 c : screen.method_25396()) {
                    kids.append(c.getClass().getName());
                    if (c instanceof class_339 wd)
                        kids.append('@').append(wd.method_46426()).append(',').append(wd.method_46427())
                            .append(' ').append(wd.method_25368()).append('x').append(wd.method_25364());
                    kids.append(" | ");
                }
                // Translation key of the title if it has one, else the plain text.
                class_7417 ctc = as.method_25440().method_10851();
                String ttl = ctc instanceof class_2588 tc
                        ? "Schluessel " + tc.method_11022()
                        : "Text '" + as.method_25440().getString() + "'";
                Diag.log("window-" + as.getClass().getSimpleName(), 8,
                    "Fenster " + as.getClass().getSimpleName()
                    + " Menue=" + as.method_17577().getClass().getSimpleName()
                    + " Titel=" + ttl
                    + " Plaetze=" + as.method_17577().field_7761.size()
                    + " Reihen(Kiste/Werkzeug)=" + de.renvivex.opcore.client.ContainerTools.boxRows(as)
                        + "/" + de.renvivex.opcore.client.ContainerTools.toolRows(as)
                    + " Kinder: " + kids);
            }
        });
    }

    /** Mod-owned background layer of container screens. */
    public static void drawBehind(class_332 g, class_437 s, int mx, int my) {
        // Screens that are not both class_465 and Geo get nothing drawn here, including the tool
        // buttons.
        if (!(s instanceof class_465<?> as)) return;
        if (!(s instanceof de.renvivex.opcore.client.SettingsButton.Geo geo)) return;
        // Player inventory: themed window + EcHub
        if (s instanceof class_490
                && class_310.method_1551().field_1755 == s) {
            de.renvivex.opcore.client.InventoryTheme.drawWindow(
                g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h());
            de.renvivex.opcore.client.EcHub.render(
                g, as, geo.opcore$left(), geo.opcore$top(), mx, my);
            // Crafting title drawn by us unless the vanilla look is used.
            if (!de.renvivex.opcore.client.InventoryTheme.useVanilla()) {
                class_327 f = class_310.method_1551().field_1772;
                class_2561 cr = class_2561.method_43471("container.crafting");
                // Centers the label in a 49 px span that starts 94 px from the window's left edge.
                // Example: a 31 px label lands at left + 94 + 9.
                g.method_51439(f, cr, geo.opcore$left() + 94 + (49 - f.method_27525(cr)) / 2, geo.opcore$top() + 7,
                    de.renvivex.opcore.client.InventoryTheme.craftLabelRgbLive(), false);
            }
        }
        // Chests: own panel
        if (s instanceof class_476
                && class_310.method_1551().field_1755 == s) {
            de.renvivex.opcore.client.InventoryTheme.drawChest(
                g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h());
        }
        // Generic containers: own panel
        if (de.renvivex.opcore.client.InventoryTheme.isGeneric(as)
                && class_310.method_1551().field_1755 == s) {
            de.renvivex.opcore.client.InventoryTheme.drawGeneric(
                g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h());
        }
        // Tool buttons and overlays on top of the panel.
        de.renvivex.opcore.client.ContainerTools.draw(
            g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), mx, my);
        render(g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h(), mx, my);
        de.renvivex.opcore.client.InvShortcuts.render(g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h(), mx, my);
        de.renvivex.opcore.client.SlotLock.render(g, as, geo.opcore$left(), geo.opcore$top(), mx, my);
        de.renvivex.opcore.client.MarketRecent.render(g, as, geo.opcore$left(), geo.opcore$top(), mx, my);
        // AH buttons are collected between begin() and render().
        de.renvivex.opcore.client.AhLayout.begin();
        // AhHistoryButton and AhShortcuts must stay between begin() and render() for their buttons
        // to be collected.
        de.renvivex.opcore.client.AhHistoryButton.render(g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), mx, my);
        de.renvivex.opcore.client.AhShortcuts.render(g, as, geo.opcore$left(), geo.opcore$top(), mx, my);
        de.renvivex.opcore.client.AhLayout.render(g, as, geo.opcore$left(), geo.opcore$top(), geo.opcore$w(), geo.opcore$h(), mx, my);
    }

    /** Gear icon + label of the settings button in the player inventory. */
    public static void render(class_332 g, class_465<?> screen,
            int left, int top, int imgW, int imgH, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        // Reset first, so a frame that returns early leaves box() null and onClick inactive.
        shown = false;
        // Right edge of the container window.
        splitX = (screen instanceof class_465) ? left + imgW : 0;
        // Only in the player inventory while it is the active screen.
        if (mc.field_1755 != screen || !(screen instanceof class_490)) return;
        int acc = de.renvivex.opcore.client.InventoryTheme.uiAccent();
        // TWO parts: brand name in the theme accent + white addition
        class_2561 label = class_2561.method_43470("OPCore")
            .method_27694(s -> s.method_36139(acc & 0xFFFFFF).method_10982(true))
            .method_10852(class_2561.method_43470(" Settings").method_27692(class_124.field_1068));
        // Label width plus 18 px for the icon and 10 px padding. Example: a 70 px label gives bw
        // 98.
        bw = mc.field_1772.method_27525(label) + 18 + 10;
        // Right-aligned to the window, near the bottom edge; shifted by the user's offset.
        defBx = Math.max(2, left + imgW - bw);
        defBy = screen.field_22790 - H - 28;
        // The user offset is clamped so the whole button stays on screen. With screen width 320
        // and bw 98, bx is at most 222.
        bx = Math.max(0, Math.min(screen.field_22789 - bw, defBx + de.renvivex.opcore.client.InvShortcuts.dx("settings")));
        by = Math.max(0, Math.min(screen.field_22790 - H, defBy + de.renvivex.opcore.client.InvShortcuts.dy("settings")));
        // Half-open bounds, matching the hit test in onClick.
        var hov = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + H;
        de.renvivex.opcore.client.InvShortcuts.drawBox(g, bx, by, bw, H, hov);
        g.method_25302(class_10799.field_56883, ICON, bx + 4, by + 2, 0.0F, 0.0F, 14, 14, 28, 28, 28, 28);
        g.method_27535(mc.field_1772, label, bx + 23, by + (H - mc.field_1772.field_2000) / 2 + 1, 0xFFFFFFFF);
        shown = true;
    }

    /** Last rendered button box, or {@code null} if not visible this frame. */
    public static int[] box() { return shown ? new int[] { bx, by, bw, H } : null; }

    /** Default (unshifted) position — anchor for other buttons. */
    public static int defaultX() { return defBx; }
    /** Button width of the last frame. */
    public static int width() { return bw; }
    public static int defaultY() { return defBy; }

    /** Opens the settings menu on a left-click on the button; consumes the click. */
    public static boolean onClick(class_11909 event) {
        // Edit mode owns ALL clicks — other buttons do not compete.
        if (de.renvivex.opcore.client.InvShortcuts.edit) return false;
        // Only button 0 opens the menu, and only if the button was drawn in the last frame.
        if (!shown || event.method_74245() != 0) return false;
        double x = event.comp_4798(), y = event.comp_4799();
        if (x < bx || x >= bx + bw || y < by || y >= by + H) return false;
        class_310 mc = class_310.method_1551();
        mc.method_1507(new OpcoreSettingsScreen(null));
        return true;
    }

    /**
     * Left/top/width/height of a container screen's window, used by {@link #drawBehind}.
     */
    @Environment(EnvType.CLIENT)
    public interface Geo {
        int opcore$left();
        int opcore$top();
        int opcore$w();
        int opcore$h();
    }
}
