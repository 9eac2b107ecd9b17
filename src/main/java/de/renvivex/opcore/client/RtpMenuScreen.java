/*
 * Builds a random-teleport menu with three tabs (farm world, nether, favourites), keeping the
 * chosen tab in a static field so it persists between openings. method_25426 works out a centred
 * panel and adds the tab buttons, a world-picker toggle on the two world tabs, a 3-column grid of
 * tile buttons each paired with a star button, and a footer. While doing so it records each tile's
 * biome and rectangle in two parallel lists, which method_25394 reads to draw the icon, name and
 * price over the blank tile buttons. Button handlers change RtpMenu or screen state and then call
 * method_41843, so the layout is recomputed from the new state.
 */
package de.renvivex.opcore.client;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** RTP-Menü mit den Ansichten Farmwelt, Nether und Favoriten. */
@Environment(EnvType.CLIENT)
public class RtpMenuScreen extends class_437 {
	/** Welche ansicht gerade gezeigt wird. Bleibt beim öffnen zulezt gewählte ansicht. */
	@Environment(EnvType.CLIENT)
	private enum View { FARM, NETHER, FAVORITES }
	/**
	 * Static, so the last chosen tab survives closing and reopening the menu.
	 */
	private static View view = View.FARM;

	private final class_437 parent;
	/** Klappt die Welt-Wahl (1..N) auf. */
	private boolean dropOpen = false;
	/** Kacheln der Ansicht, für das Zeichnen in der Render-Methode. */
	private final List<RtpMenu.Biome> tiles = new ArrayList<>();
	/**
	 * Parallel to tiles: entry i holds {x, y, width, height} of tile i's teleport button, without
	 * the star button.
	 */
	private final List<int[]> tileBounds = new ArrayList<>();
	/**
	 * Panel rectangle, set in method_25426 and reused by method_25394 for drawing.
	 */
	private int px, py, pw, ph;
	private int cellH;
	private int gridY;

	public RtpMenuScreen(class_437 parent) {
		super(class_2561.method_43470("RTP-Menü"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// Both lists are cleared because method_25426 runs again after each state change; without
		// this, tiles from earlier layouts would pile up and be drawn twice.
		tiles.clear();
		tileBounds.clear();
		// The panel is at most 440x268 and keeps an 8-pixel margin in smaller windows, e.g. a
		// width of 300 gives pw 284 and px 8.
		pw = Math.min(440, field_22789 - 16);
		ph = Math.min(268, field_22790 - 16);
		px = (field_22789 - pw) / 2; py = (field_22790 - ph) / 2;
		int inner = pw - 20; int x0 = px + 10; int cx = px + pw / 2;
		// ansicht umschalter (bleibt gespeichert)
		int tabGap = 4; int tabW = (inner - 2 * tabGap) / 3;
		// Three equal tabs: with pw 440, inner is 420 and tabW is (420-8)/3 = 137.
		addTab("Farmwelt", View.FARM, x0, tabW);
		addTab("Nether", View.NETHER, x0 + tabW + tabGap, tabW);
		addTab("Favoriten", View.FAVORITES, x0 + 2 * (tabW + tabGap), tabW);

		List<RtpMenu.Biome> list = switch (view) {
			case FARM -> RtpMenu.FARM;
			case NETHER -> RtpMenu.NETHER;
			case FAVORITES -> RtpMenu.favorites();
		};
		boolean worldTab = view != View.FAVORITES;
		// The favourites tab has no world picker, so an open state left from another tab is
		// dropped.
		if (!worldTab) dropOpen = false;

		// World tabs need room for the target button at py+58, so their grid starts 24 pixels
		// lower.
		gridY = py + (worldTab ? 82 : 58);

		// ziel vom citybuild + welt-wahl (nur bei den welt-ansichten)
		if (worldTab) {
			boolean nether = view == View.NETHER;
			int cur = nether ? RtpMenu.netherIndex() : RtpMenu.farmIndex();
			String name = (nether ? "Netherwelt " : "Farmwelt ") + cur;
			method_37063(class_4185.method_46430(
					class_2561.method_43470("Ziel vom CB: " + name + (dropOpen ? " ▴" : " ▾")), btn -> {
				dropOpen = !dropOpen; method_41843();
			}).method_46434(cx - 90, py + 58, 180, 18).method_46431());
			if (dropOpen) {
				int n = nether ? RtpMenu.netherWorlds() : RtpMenu.farmWorlds();
				// welten in bis zu 4 spalten
				int dcols = Math.min(n, 4); int dw = 62, dgap = 4;
				// Centres the options. With n=6, dcols is 4 and the row width is 4*62+3*4 = 260,
				// so dx0 = cx-130; options 5 and 6 go on a second row 24 pixels lower.
				int dx0 = cx - (dcols * dw + (dcols - 1) * dgap) / 2;
				for (int i = 1; i <= n; i++) {
					final int idx = i;
					int col = (i - 1) % dcols, row = (i - 1) / dcols;
					class_4185 ob = class_4185.method_46430(
							class_2561.method_43470((nether ? "Nether " : "Farm ") + i), btn -> {
						if (nether) RtpMenu.setNetherIndex(idx);
						else RtpMenu.setFarmIndex(idx);
						dropOpen = false; method_41843();
					}).method_46434(dx0 + col * (dw + dgap), gridY + row * 24, dw, 20).method_46431();
					// The current world is disabled and marked, so it cannot be chosen again.
					ob.field_22763 = i != cur;
					if (i == cur) Ui.mark(ob);
					method_37063(ob);
				}
			}
		}

		// kacheln in 3 spalten; die höhe passt sich dem platz an (18 bis 24).
		int cols = 3, gap = 4, starW = 20;
		int cellW = (inner - gap * (cols - 1)) / cols;
		int footerTop = py + ph - 32;
		// Rounds up, and an empty list still counts as one row, so the division below never
		// divides by zero.
		int rows = Math.max(1, (list.size() + cols - 1) / cols);
		// Tile height fills the space above the footer, clamped to 18..24. Example: py 0, ph 268
		// on a world tab gives footerTop 236 and gridY 82; with 9 biomes (3 rows), (236-4-82-8)/3
		// = 47, which is clamped to 24.
		cellH = Math.max(18, Math.min(24, (footerTop - 4 - gridY - (rows - 1) * gap) / rows));

		// bei offener welt-wahl keine kacheln zeigen
		if (dropOpen) list = List.of();
		for (int i = 0; i < list.size(); i++) {
			RtpMenu.Biome b = list.get(i);
			int col = i % cols, row = i / cols;
			int x = x0 + col * (cellW + gap), y = gridY + row * (cellH + gap);
			tiles.add(b);
			// The stored width leaves starW plus a 2-pixel gap free for the star button at the
			// right edge of the cell.
			tileBounds.add(new int[] {x, y, cellW - starW - 2, cellH});
			method_37063(class_4185.method_46430(class_2561.method_43473(), btn -> {
				RtpMenu.teleport(b); method_25419();
			}).method_46434(x, y, cellW - starW - 2, cellH).method_46431());
			method_37063(class_4185.method_46430(star(b.id()), btn -> {
				// The rebuild updates the star glyph and, on the favourites tab, removes or adds
				// the tile.
				RtpMenu.toggleFavorite(b.id()); method_41843();
			}).method_46434(x + cellW - starW, y, starW, cellH).method_46431());
		}

		// fußleiste: nächste farm-/netherwelt + schließen
		int by = py + ph - 26; int fw = (inner - 2 * tabGap) / 3;
		method_37063(class_4185.method_46430(class_2561.method_43470("Nächste Farmwelt"), b1 -> {
			RtpMenu.nextFarm(); method_25419();
		}).method_46434(x0, by, fw, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("Nächste Netherwelt"), b1 -> {
			RtpMenu.nextNether(); method_25419();
		}).method_46434(x0 + fw + tabGap, by, fw, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b1 -> method_25419())
				.method_46434(x0 + 2 * (fw + tabGap), by, fw, 20).method_46431());
	}

	/**
	 * Each tab sits at py+32; choosing one closes the picker and rebuilds the layout for the new
	 * view.
	 */
	private void addTab(String text, View v, int x, int w) {
		class_4185 b = class_4185.method_46430(class_2561.method_43470(text), btn -> {
			view = v; dropOpen = false; method_41843();
		}).method_46434(x, py + 32, w, 20).method_46431();
		b.field_22763 = view != v; // aktive ansicht ist nicht klickbar
		if (view == v) Ui.mark(b);
		method_37063(b);
	}

	/**
	 * Favourites show a filled, coloured star; all others show a hollow one.
	 */
	private static class_2561 star(int id) {
		return RtpMenu.isFavorite(id)
				? class_2561.method_43470("★").method_27692(class_124.field_1065)
				: class_2561.method_43470("☆");
	}

	@Override
	public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
		g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xC0000000)); // hintergrund abdunkeln
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
		// Panel and header are drawn before super.method_25394 draws the buttons; icons and labels
		// come afterwards, so they appear on top of the blank tile buttons.
		UiPanel.draw(g, px, py, px + pw, py + ph);
		UiPanel.header(g, px, py, px + pw, py + 26);
		g.method_51439(field_22793, field_22785, px + 10, py + 9, OpcoreTheme.accent(), false);
		String hint = "Klick = sofort teleportieren";
		g.method_51433(field_22793, hint, px + pw - 10 - field_22793.method_1727(hint), py + 9, 0xFFA0A0A8, false);
		super.method_25394(g, mouseX, mouseY, delta); // buttons

		NumberFormat nf = NumberFormat.getIntegerInstance(Locale.GERMAN);
		for (int i = 0; i < tiles.size(); i++) {
			RtpMenu.Biome b = tiles.get(i);
			int[] r = tileBounds.get(i);
			// icon über dem button
			g.method_51427(new class_1799(item(b.material())), r[0] + 3, r[1] + (r[3] - 16) / 2);
			// A price of zero shows "gratis"; other prices use German digit grouping, e.g. 1500
			// becomes "1.500$".
			String price = b.price() == 0 ? "gratis" : nf.format(b.price()) + "$";
			int priceW = field_22793.method_1727(price);
			int textX = r[0] + 24;
			// Text starts 24 pixels in, past the 16-pixel icon, and keeps 4 pixels of padding on
			// the right.
			int maxW = r[2] - 24 - 4;
			// ORing in 0xFF000000 makes the colour opaque whatever the top byte of b.color() is.
			int color = 0xFF000000 | b.color();
			// Two lines fit only when the height is 22 or more; the layout clamp keeps heights
			// between 18 and 24.
			if (r[3] >= 22) { // zwei zeilen: name oben, preis darunter
				g.method_51433(field_22793, field_22793.method_27523(b.label(), maxW), textX, r[1] + 4, color, true);
				g.method_51433(field_22793, price, textX, r[1] + 14, 0xFFAAAAAA, false);
			} else { // eine zeile: name + preis nebeneinander
				// The name is trimmed to leave room for the price and a 4-pixel gap, but is never
				// given less than 10 pixels.
				String shown = field_22793.method_27523(b.label(), Math.max(10, maxW - priceW - 4));
				int ty = r[1] + (r[3] - field_22793.field_2000) / 2 + 1;
				g.method_51433(field_22793, shown, textX, ty, color, true);
				g.method_51433(field_22793, price, r[0] + r[2] - 4 - priceW, ty, 0xFFAAAAAA, false);
			}
		}
		if (dropOpen) {
			int n = view == View.NETHER ? RtpMenu.netherWorlds() : RtpMenu.farmWorlds();
			// Matches the picker's row count, so the note sits just below the options: n=6 gives
			// (6+3)/4 = 2 rows and the note at gridY+54.
			int rowsUsed = Math.min(n, 4) == 0 ? 1 : (n + 3) / 4;
			class_2561 note = class_2561.method_43470("Dorthin wirst du vom Citybuild automatisch gebracht.");
			g.method_51439(field_22793, note, px + (pw - field_22793.method_27525(note)) / 2, gridY + rowsUsed * 24 + 6,
					0xFFAAAAAA, true);
		}
		if (view == View.FAVORITES && tiles.isEmpty()) {
			class_2561 empty = class_2561.method_43470("Noch keine Favoriten. Klicke in Farmwelt oder Nether auf den Stern.");
			g.method_51439(field_22793, empty, px + (pw - field_22793.method_27525(empty)) / 2, gridY + 6, 0xFFAAAAAA,
					true);
		}
	}

	// unbekannte ids fallen auf ein ersatz-icon zurück.
	private static class_1792 item(String material) {
		class_2960 id = class_2960.method_60656(material);
		return class_7923.field_41178.method_17966(id)
				.orElse(class_1802.field_8077);
	}

	/**
	 * Stays false until a tick sees the open key up, so the press that opened the menu cannot
	 * close it again at once.
	 */
	private boolean keyReleasedOnce = false;

	@Override
	public void method_25393() {
		super.method_25393();
		if (!RtpMenu.openKeyHeld()) keyReleasedOnce = true;
	}

	@Override
	public boolean method_25404(class_11908 event) {
		// The open key closes the menu only after it has been released once; all other keys get
		// the default handling.
		if (keyReleasedOnce && RtpMenu.isOpenKey(event.comp_4795())) { method_25419(); return true; }
		return super.method_25404(event);
	}

	@Override
	public void method_25419() {
		// Closing returns to the screen the menu was opened from.
		class_310.method_1551().method_1507(parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
