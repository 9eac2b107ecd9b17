/*
 * Computes the player's movement speed from the base speed attribute plus the speed modifiers on
 * worn and held items, and draws it as a percentage bonus panel on the inventory screen. Each
 * render call runs calc, which collects modifiers by modifier ID, sums them per operation and per
 * source item, and returns the total, the per-item parts and the base. render then places the
 * panel using the shortcut-editor offsets, clamps it to the screen and stores the drawn rectangle
 * in box. When the pointer is over the panel and the editor is off, it adds a tooltip with the
 * breakdown.
 */
package de.renvivex.opcore.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Speed-Panel im Inventar: zeigt die aktuelle Laufgeschwindigkeit als Bonus in
 * Prozent und listet im Hover-Tooltip die Speed-Werte der Ausruestung und Haende auf.
 */
@Environment(EnvType.CLIENT)
public final class SpeedPanel {
	private SpeedPanel() {
	}

	/** Ersatz-Grundgeschwindigkeit, falls das Attribut nicht lesbar ist. */
	private static final double BASE = 0.1;
	private static final int C_BG = 0xE0141419;
	private static final int C_BORDER = 0xFF34343F;
	private static final class_1304[] SLOTS = {
		class_1304.field_6173, class_1304.field_6171, class_1304.field_6166,
		class_1304.field_6172, class_1304.field_6174, class_1304.field_6169
	};
	/** Speed-Anteile eines Quell-Items, getrennt nach Operation:
	 *  add = ADD_VALUE, mulBase = ADD_MULTIPLIED_BASE, mulTotal = ADD_MULTIPLIED_TOTAL.
	 *  Je Modifier-ID zaehlt nur ein Eintrag. */
	@Environment(EnvType.CLIENT)
	private record Part(String name, double add, double mulBase, double mulTotal) {
	}
	@Environment(EnvType.CLIENT)
	private record Result(double total, List<Part> parts, double base) {
	}

	/** Speed-Werte der aktuell getragenen Ausruestung -> Gesamttempo UND Quellen. */
	private static Result calc(class_746 p) {
		double base = BASE;
		try {
			// The live attribute value of field_23719, which is the same attribute that the
			// modifier filter below matches.
			base = p.method_45326(class_5134.field_23719);
		} catch (Throwable ignored) {
		}
		// render divides by base, so a zero or negative value would break the percentages; BASE
		// takes its place.
		if (base <= 0) {
			base = BASE;
		}
		// je Modifier-ID ein Eintrag: {Operation, Wert, Quellindex}
		Map<Object, double[]> byId = new LinkedHashMap<>();
		// A position in this list is the source index stored in v[2] and used for the pa/pb/pt
		// arrays.
		List<String> names = new ArrayList<>();
		for (class_1304 slot : SLOTS) {
			class_1799 st = p.method_6118(slot);
			// The slot field_6171 counts only when OpcoreConfig.speedOffhand is set.
			if (st.method_7960() || (slot == class_1304.field_6171 && !OpcoreConfig.speedOffhand)) {
				continue;
			}
			class_9285 mods = st.method_58695(class_9334.field_49636, class_9285.field_49326);
			int idx = -1;
			final String dn0 = st.method_7964().getString();
			Diag.log("speed-nbt-" + slot, 3, () -> slot + " " + dn0 + " mods=" + mods.comp_2393().stream()
					.map(e -> e.comp_2395().method_55840() + " " + e.comp_2396().comp_2450().name() + " "
							+ e.comp_2396().comp_2449() + " " + e.comp_2397())
					.toList());
			for (class_9285.class_9287 e : mods.comp_2393()) {
				// Skips modifiers for other attributes and modifiers whose slot group does not
				// apply to the slot they were read from.
				if (e.comp_2395().comp_349() != class_5134.field_23719.comp_349() || !e.comp_2397().method_57286(slot)) {
					continue;
				}
				class_1322 m = e.comp_2396();
				// The index is assigned lazily, so an item with no matching modifier adds no entry
				// to the breakdown.
				if (idx < 0) {
					idx = names.size();
					names.add(st.method_7964().getString());
				}
				final String dn = st.method_7964().getString(), dop = m.comp_2450().name();
				final double da = m.comp_2449();
				Diag.log("speed-calc", 40, () -> slot + " " + dn + " " + dop + " " + da);
				// Keyed by modifier ID: a later item with the same ID overwrites the earlier
				// value, so the modifier counts once and belongs to the last source.
				byId.put(m.comp_2447(), new double[] { m.comp_2450().ordinal(), m.comp_2449(), idx });
			}
		}
		// mulTotal starts at 1 because it is a product of (1 + value) factors.
		double add = 0, mulBase = 0, mulTotal = 1;
		double[] pa = new double[names.size()], pb = new double[names.size()], pt = new double[names.size()];
		for (double[] v : byId.values()) {
			int i = (int) v[2];
			// Operation ordinal 0 is a flat add, 1 is summed into the base multiplier, and any
			// other ordinal multiplies the total.
			switch ((int) v[0]) {
				case 0 -> { add += v[1]; pa[i] += v[1]; }
				case 1 -> { mulBase += v[1]; pb[i] += v[1]; }
				default -> { mulTotal *= (1 + v[1]); pt[i] += v[1]; }
			}
		}
		List<Part> parts = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			parts.add(new Part(names.get(i), pa[i], pb[i], pt[i])); // Bonusteile der Quelle
		}
		// Example: base 0.1, add 0.02, mulBase 0.1 and one total of 0.2 give 0.12 * 1.1 * 1.2 =
		// 0.1584, which is a +58.4% bonus.
		double value = (base + add) * (1 + mulBase) * mulTotal;
		return new Result(value, parts, base);
	}

	private static String pct(double v) {
		// Uses German one-decimal formatting and drops a trailing ",0", so 12.0 becomes "+12%" and
		// -3.14 becomes "-3,1%".
		return (v >= 0 ? "+" : "-") + String.format(Locale.GERMAN, "%.1f", Math.abs(v)).replaceAll(",0$", "") + "%";
	}

	/** Standardposition des Panels (vor der Verschiebung per Shortcut-Editor). */
	public static int defX;
	public static int defY;

	/** Zeichnet das Panel. Position per Shortcut-Editor verschiebbar. */
	public static void render(class_332 g, class_465<?> screen, int left, int top, int mx, int my) {
		box = null; // verhindert, dass der Klickzieher auf ein ausgeblendetes Panel greift
		if (!OpcoreConfig.speedPanelEnabled) {
			return;
		}
		class_310 mc = class_310.method_1551();
		class_746 p = mc.field_1724;
		if (p == null) {
			return;
		}
		class_327 font = mc.field_1772;
		Result r = calc(p);
		// Bonus relative to base: a total of 0.1584 on a base of 0.1 gives 58.4.
		double bonus = (r.total() / r.base() - 1) * 100;
		// "+0%", wenn (fast) kein Bonus vorhanden ist
		boolean none = Math.abs(bonus) < 0.05;
		String valueText = none ? "+0%" : pct(bonus);
		class_124 vc = none ? class_124.field_1063
				: bonus > 0 ? class_124.field_1060 : class_124.field_1061;
		class_2561 title = class_2561.method_43470("Speed").method_27695(class_124.field_1065, class_124.field_1067);
		class_2561 value = class_2561.method_43470(valueText).method_27692(vc);
		// At least 60 px wide, otherwise the wider text plus 16 px of padding.
		int w = Math.max(60, Math.max(font.method_27525(title), font.method_27525(value)) + 16);
		int h = 30;
		defX = 13;
		defY = top - 8; // ueber dem Inventar
		// The min/max clamp keeps the panel on screen after the editor offset is added; on a
		// screen narrower than w, the outer max wins and x becomes 0.
		int x = Math.max(0, Math.min(screen.field_22789 - w, defX + InvShortcuts.dx("speedpanel")));
		int y = Math.max(0, Math.min(screen.field_22790 - h, defY + InvShortcuts.dy("speedpanel")));
		box = new int[] { x, y, w, h };
		InventoryTheme.uiBox(g, x, y, w, h, C_BG, C_BORDER);
		g.method_27535(font, title, x + 6, y + 5, 0xFFFFFFFF);      // "Speed"
		g.method_27535(font, value, x + 6, y + 15, 0xFFFFFFFF);     // Bonus in eigener Zeile
		// In edit mode only the highlight frame is drawn and the tooltip is skipped.
		if (InvShortcuts.edit) {
			int c = InventoryTheme.useVanilla() ? 0xFFFFFF55 : InventoryTheme.uiAccent();
			Ui.frame(g, x, y, w, h, c);
			return;
		}
		if (mx >= x && mx < x + w && my >= y && my < y + h) {
			List<class_2561> tip = new ArrayList<>();
			tip.add(class_2561.method_43470("Laufgeschwindigkeit").method_27692(class_124.field_1065));
			tip.add(class_2561.method_43470("Basis 100% = " + String.format(Locale.GERMAN, "%.2f", r.base())).method_27692(class_124.field_1080));
			if (r.parts().isEmpty()) {
				tip.add(class_2561.method_43470("Keine Speed-Werte auf Ruestung, Haupt- oder Zweithand").method_27692(class_124.field_1063));
			}
			for (Part pt : r.parts()) {
				// An item's own share: the flat part scaled by base plus both multiplier sums. For
				// example, add 0.02 on base 0.1 shows +20%.
				double own = (pt.add() / r.base() + pt.mulBase() + pt.mulTotal()) * 100;
				tip.add(class_2561.method_43470(pt.name() + ": ").method_27692(class_124.field_1068)
						.method_10852(class_2561.method_43470(pct(own)).method_27692(own >= 0 ? class_124.field_1060 : class_124.field_1061)));
			}
			// The overall line gives the total as a share of base (158,4% in the example above)
			// with the bonus text in brackets.
			tip.add(class_2561.method_43470("Gesamt: " + String.format(Locale.GERMAN, "%.1f", r.total() / r.base() * 100).replaceAll(",0$", "") + "% (" + valueText + ")")
					.method_27692(class_124.field_1054));
			g.method_51434(font, tip, mx, my);
		}
	}

	/** Letzter Panel-Rahmen fuer den Shortcut-Klickzieher; null = aus/unsichtbar. */
	public static int[] box = null;
}
