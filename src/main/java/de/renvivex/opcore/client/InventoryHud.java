/*
 * Draws the player's 27 main inventory slots as a HUD box attached after the hotbar, toggled by a
 * key checked at the end of each client tick. register wires up the key, the tick handler and the
 * HUD element. render checks visibility, gets a clamped corner from pos and hands it to drawAt. w,
 * h, pos and drawAt all read the shared OpcoreConfig layout flags, so they must stay consistent.
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

/**
 * HUD-Anzeige des Spielerinventars (Hauptteil, 3×9 oder senkrecht 9×3) in einer Box mit den Items.
 * Die Lage ist ueber einen Versatz in den Einstellungen verschiebbar, ein-/ausschaltbar mit Taste K.
 */
@Environment(EnvType.CLIENT)
public final class InventoryHud {
	private InventoryHud() {}

	private static class_304 key;

	public static void register() {
		class_304.class_11900 cat = class_304.class_11900.method_74698(class_2960.method_60655("opcore", "hud"));
		key = KeyBindingHelper.registerKeyBinding(new class_304(
			"OPCore: Inventar-Anzeige", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, cat));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Drains every press queued this tick; a press made while a screen is open is still
			// consumed but ignored, so it cannot toggle later.
			while (key.method_1436()) {
				if (client.field_1755 != null) continue; // waehrend ein anderes Menue offen ist: ignorieren
				OpcoreConfig.invHudShown = !OpcoreConfig.invHudShown;
				OpcoreConfig.save();
				if (client.field_1724 != null)
					client.field_1724.method_7353(class_2561.method_43470("Inventar-Anzeige: "
						+ (OpcoreConfig.invHudShown ? "an" : "aus")), true);
			}
		});

		HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR,
			class_2960.method_60655("opcore", "invhud"), InventoryHud::render);
		Opcore.LOGGER.info("[OPCore] GUI-Stand 3: Inventar-Anzeige registriert (Taste K), Offhand-Diagnose, Server-Fenster-Design");
	}

	/**
	 * Each slot is 18 px plus 4 px padding per side, e.g. horizontal gives 9*18+8 = 170 wide and
	 * 3*18+8 = 62 high.
	 */
	public static int w() { return (OpcoreConfig.invHudVertical ? 3 : 9) * 18 + 8; }
	public static int h() { return (OpcoreConfig.invHudVertical ? 9 : 3) * 18 + 8; }

	/** Effektive Position → {x, y}: Standard links (x 6), 52 px ueber dem unteren Rand, plus der Verschiebe-Versatz. */
	public static int[] pos(int sw, int sh) {
		// With offset 0 the box sits at x 6; any offset is clamped to 0..sw-w() so the box stays
		// on screen.
		int x = Math.max(0, Math.min(sw - w(), 6 + OpcoreConfig.invHudDx));
		// Default top is 52 px above the bottom edge, e.g. sh 240 with h 62 gives y 126.
		int y = Math.max(0, Math.min(sh - h(), sh - h() - 52 + OpcoreConfig.invHudDy));
		return new int[] {x, y};
	}

	public static void drawAt(class_332 g, class_310 mc, int x, int y) {
		InventoryTheme.hudPanel(g, x, y, w(), h());
		// drawAt is public, so it checks for a player itself; the panel is still drawn when there
		// is none.
		if (mc.field_1724 == null) return;
		for (int i = 0; i < 27; i++) {
			// Starts at index 9 and skips the first nine inventory slots.
			class_1799 st = mc.field_1724.method_31548().method_5438(9 + i); // 9..35 = Hauptteil
			if (st.method_7960()) continue;
			int row = i / 9, col = i % 9;
			// In vertical mode row and column swap; +4 is the padding and +1 insets the 16 px item
			// within its 18 px cell.
			int sx = x + 4 + (OpcoreConfig.invHudVertical ? row : col) * 18 + 1;
			int sy = y + 4 + (OpcoreConfig.invHudVertical ? col : row) * 18 + 1;
			g.method_51427(st, sx, sy);
			g.method_51431(mc.field_1772, st, sx, sy);
		}
	}

	private static void render(class_332 g, class_9779 tickCounter) {
		class_310 mc = class_310.method_1551();
		if (!OpcoreConfig.invHudShown || mc.field_1724 == null || mc.field_1755 != null || mc.field_1690.field_1842)
			return;
		int[] p = pos(mc.method_22683().method_4486(), mc.method_22683().method_4502());
		drawAt(g, mc, p[0], p[1]);
	}
}
