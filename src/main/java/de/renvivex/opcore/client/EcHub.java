package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_10192;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3917;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_9334;

/**
 * Enderkisten-Hub: zeigt die Enderkiste als Panel am normalen Inventar.
 * Verbunden wird per /ec; das Kisten-Fenster wird abgefangen und als
 * eigenes Menü geführt, Inventar-Klicks werden auf dieses Menü umgelenkt.
 */
@Environment(EnvType.CLIENT)
public final class EcHub {

	/** Slot-Zelle (Vanilla 18, sonst 20 mit Abstand). */
	private static int SLOT = 20;
	/** Kopfzeile mit Titel. */
	private static int HEAD = 18;
	/** Rand links/rechts. */
	private static int PAD = 4;
	private static int PADY = 4;
	/** Gesamt-Breite des Panels. */
	private static int W = 188;
	/** Maße an das aktuell gewählte Design anpassen. */
	private static void sync() {
		// Called from geometry on every render, so W, SLOT and PAD always match the current style.
		if (InventoryTheme.useVanilla()) {
			SLOT = 18; HEAD = 17; PAD = 7; PADY = 0; W = 176;
		} else {
			SLOT = 20; HEAD = 18; PAD = 4; PADY = 4; W = 188;
		}
	}
	/** Bis wann "nicht erreichbar" gilt (nach Timeout). */
	private static long retryAfter = 0;

	private static boolean pending = false;
	private static int pendingTicks = 0;

	private static class_1703 menu = null;
	/** Reihen der Enderkiste (aus dem Fenstertyp). */
	private static int rows = 3;
	private static boolean dragging = false;
	/** Loslassen nach einem Panel-Klick schlucken. */
	private static boolean swallowRelease = false;
	private static int grabX, grabY;
	/** Panel-Rechteck fürs Rendern/Greifen. */
	private static int px, py, ph, lastLeft, lastTop;
	private static boolean shown = false;

	private EcHub() {}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(EcHub::tick);

		// Eigene Phase vor der Standard-Phase, damit das Panel Mausereignisse zuerst bekommt.
		final class_2960 EARLY = class_2960.method_60655("opcore", "early");
		ScreenEvents.AFTER_INIT
				.register((mc, scr, w, h) -> {
					if (!(scr instanceof class_490)) return;
					// Each inventory screen gets its own handlers and starts without leftover drag
					// or distribute state.
					dragging = false; pdPending = false; pdSlots.clear();
					Event<ScreenMouseEvents.AllowMouseClick> evClick =
							ScreenMouseEvents.allowMouseClick(scr);
					// EARLY runs before the default phase, where returning false cancels the
					// click. It is cancelled only when active, inside and taken by onClick.
					evClick.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
					evClick.register(EARLY, (sc, click) ->
							!active(sc) || !inside(click.comp_4798(), click.comp_4799()) || !onClick(click));
					Event<ScreenMouseEvents.AllowMouseDrag> evDrag =
							ScreenMouseEvents.allowMouseDrag(scr);
					evDrag.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
					evDrag.register(EARLY, (sc, click, dx, dy) -> !dragging || !onDrag(click));
					Event<ScreenMouseEvents.AllowMouseRelease> evRel =
							ScreenMouseEvents.allowMouseRelease(scr);
					evRel.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
					evRel.register(EARLY, (sc, click) -> !dragging || !onRelease());
					// Connects automatically on every inventory open, except in lazy mode.
					if (OpcoreConfig.ecInventoryEnabled && !lazy) connect();
				});
	}

	private static boolean active(class_437 s) {
		return OpcoreConfig.ecInventoryEnabled
				&& s instanceof class_490;
	}

	/** Letzter Öffnen-Befehl (Flood-Schutz). */
	private static long lastSend = 0;
	/** Wenn gesetzt: zu diesem Zeitpunkt erneut verbinden. */
	private static long reconnectAt = 0;
	/** Zähler für weitere Verbindungsversuche nach einem Timeout. */
	private static int relinkTry = 0;
	/**
	 * Getrennt, die Anzeige bleibt stehen; erst ein Klick aufs Panel
	 * verbindet wieder. Endet, sobald das Inventar geschlossen wird.
	 */
	private static boolean lazy = false;

	/* Klicks und Ziehen ins Crafting-Feld: das Hand-Item wird in einem
	 * freien Inventar-Platz geparkt, die Enderkiste getrennt und der Klick
	 * bzw. das Ziehen danach im eigenen Inventar-Menü nachgespielt. */
	/** Item, das gerade geparkt ist. */
	private static class_1799 deferHeld = class_1799.field_8037;
	private static int deferSlot, deferBtn, deferTry;
	private static class_1713 deferType = class_1713.field_7790;
	private static long deferAt = 0;
	/** Ziehen ins Crafting-Feld, zurückgestellt bis nach dem Trennen. */
	private static boolean dragDeferred = false;
	/** Spieler ist mit dem Ziehen fertig (Loslassen gesehen). */
	private static boolean dragEnded = false;
	private static int dragQtype = 0;
	private static final ArrayList<Integer> dragSlots = new ArrayList<>();

	private static void deferRun(class_310 mc) {
		deferAt = 0;
		if (mc.field_1724 == null || mc.field_1761 == null || menu != null
				|| !(mc.field_1755 instanceof class_490)) {
			dragDeferred = false;
			return;
		}
		// Ziehen noch nicht losgelassen: kurz danach erneut prüfen
		if (dragDeferred && !dragEnded) {
			deferAt = System.currentTimeMillis() + 50;
			return;
		}
		class_1723 im = mc.field_1724.field_7498;
		/* Geparktes Item im Inventar-Menü suchen (gleiches Item, gleiche Anzahl). */
		int src = -1;
		// Only inventory-menu slots 9..44 are searched. The first stack equal in item and count is
		// taken, so with two identical stacks the lower index wins; it holds the same items.
		for (int i = 9; i <= 44 && src < 0; i++) {
			class_1799 st =
					im.method_7611(i).method_7677();
			if (!st.method_7960() && class_1799.method_31577(st, deferHeld)
					&& st.method_7947() == deferHeld.method_7947()) src = i;
		}
		// The parked stack is only picked up while the hand is empty. Otherwise it is retried next
		// tick, up to 40 times.
		if (src >= 0 && im.method_34255().method_7960()) {
			Diag.log("ec-defer", 40, "Einlegen nach Trennen: Art="
					+ (dragDeferred ? "Ziehen " + dragSlots : "Klick auf Platz " + deferSlot)
					+ ", Quelle=" + src + ", Versuch=" + deferTry);
			mc.field_1761.method_2906(im.field_7763, src, 0,
					class_1713.field_7790, mc.field_1724);
			if (dragDeferred) {
				dragDeferred = false;
				/* Zug über alle gezogenen Felder nachspielen. */
				int id = im.field_7763;
				mc.field_1761.method_2906(id, -999,
						class_1703.method_7591(0, dragQtype),
						class_1713.field_7789, mc.field_1724);
				// The drag is replayed in the inventory menu as a stage-0 click at -999, one
				// stage-1 click per recorded slot and a stage-2 click at -999. dragSlots holds
				// inventory-menu ids, which is why qcSlots records the unmapped slot ids.
				for (int sl : dragSlots) mc.field_1761.method_2906(id, sl,
						class_1703.method_7591(1, dragQtype),
						class_1713.field_7789, mc.field_1724);
				mc.field_1761.method_2906(id, -999,
						class_1703.method_7591(2, dragQtype),
						class_1713.field_7789, mc.field_1724);
				return;
			}
			mc.field_1761.method_2906(im.field_7763, deferSlot, deferBtn, deferType, mc.field_1724);
		} else if (++deferTry < 40) {
			deferAt = System.currentTimeMillis(); // nächster Tick
		} else {
			/* Nach 40 Versuchen aufgeben. */
			Diag.event("EC-Hub: geparktes Item nicht gefunden, Einlegen abgebrochen (Platz " + deferSlot + ")");
			dragDeferred = false;
		}
	}

	/** Felder des laufenden Ziehens im Inventar. */
	private static final ArrayList<Integer> qcSlots = new ArrayList<>();
	/** Panel-Klick, der nach dem Verbinden nachgeholt wird. */
	private static int qIdx = -1, qBtn;
	private static boolean qShift;
	private static long qAt = 0;
	private static void scheduleRelink() { lazy = true; }
	private static void connect() { connect(false); }

	public static void prepareCrafting() {
		if (menu == null) return;
		Diag.log("ec-prepare-craft", 20, "Rezept/Nachziehen: Enderkiste wird vorher getrennt");
		// The view is kept and reconnecting waits for a panel click.
		disconnect(true);
		lazy = true;
	}

	private static boolean craftingBusy(class_310 mc) {
		if (mc.field_1724 == null) return false;
		for (int i = 1; i <= 4; i++) {
			if (mc.field_1724.field_7498.method_7611(i).method_7681()) return true;
		}
		return false;
	}

	private static void connect(boolean manual) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || mc.field_1724.field_3944 == null || menu != null) return;
		/* Nur verbinden, wenn Hand und Crafting-Feld leer sind. */
		if (!mc.field_1724.field_7498.method_34255().method_7960()
				|| !mc.field_1724.field_7512.method_34255().method_7960()) {
			Diag.log("ec-hand-block", 15, "EC-Verbinden verschoben: Item in der Hand (manuell=" + manual + ")");
			if (manual) mc.field_1724.method_7353(class_2561.method_43470(
					"Erst das Item in der Hand ablegen, dann die Enderkiste aktivieren."), true);
			return;
		}
		// Crafting slots 1..4 of the inventory menu must be empty too. A manual click gets a
		// message, an automatic attempt just returns.
		if (craftingBusy(mc)) {
			Diag.log("ec-crafting-block", 15, "EC-Verbinden verschoben: Crafting-Feld belegt (manuell=" + manual + ")");
			if (manual) mc.field_1724.method_7353(class_2561.method_43470(
					"Erst das Crafting-Feld leeren, sonst gehen die Items zur\u00fcck ins Inventar."), true);
			return;
		}
		long now = System.currentTimeMillis();
		if (manual) {
			pending = false; // Klick bricht einen hängenden Auto-Versuch ab
			// Manual sends are spaced at least 700 ms apart. Automatic ones wait 2500 ms after any
			// send and never run while a request is pending.
			if (now - lastSend < 700) return; // Flood-Schutz bei Doppelklick
		} else {
			if (pending) return;
			if (now < retryAfter) return; // nach Timeout: erst auf Klick warten
			if (now - lastSend < 2500) return; // nicht sofort erneut
		}
		Opcore.LOGGER.info("[OPCore] EC-Hub: sende /ec (manuell={}, Nachverbinden={})",
				manual, reconnectAt > 0);
		lastSend = now;
		pending = true;
		pendingTicks = 0;
		mc.field_1724.field_3944.method_45730("ec");
	}

	private static void disconnect() { disconnect(false); }

	/** Aktuelles Enderkisten-Menü oder null. */
	public static class_1703 hubMenu() { return menu; }
	public static int hubRows() { return rows; }

	/** Snapshot der Slot-Inhalte fürs getrennt-Anzeigen (ohne Tooltips). */
	private static class_1799[] snap = null;

	/**
	 * Schließt die Enderkiste beim Server und verwirft das Menü. Mit
	 * keepView bleibt ein Schnappschuss der Slots sichtbar.
	 */
	private static void disconnect(boolean keepView) {
		class_310 mc = class_310.method_1551();
		pending = false;
		if (menu == null) return;
		Diag.log("ec-disconnect", 40, "Enderkiste getrennt (Anzeige bleibt=" + keepView
				+ ", Hand=" + (mc.field_1724 != null && !menu.method_34255().method_7960()) + ")");
		if (keepView) {
			// Snapshot of all rows*9 chest slots, drawn by render while disconnected.
			snap = new class_1799[rows * 9];
			for (int i = 0; i < snap.length; i++)
				snap[i] = menu.method_7611(i).method_7677().method_7972();
		} else snap = null;
		// syncCarried mirrors the chest's held stack into the inventory menu. Clearing it here
		// stops that mirror from outliving the chest menu.
		if (mc.field_1724 != null) mc.field_1724.field_7498.method_34254(class_1799.field_8037);
		if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
			mc.field_1724.field_3944.method_52787(
					new class_2815(menu.field_7763));
			// The current container is reset only if it is still the chest menu, so a window
			// opened by the server since then is left alone.
			if (mc.field_1724.field_7512 == menu) mc.field_1724.field_7512 = mc.field_1724.field_7498;
		}
		menu = null;
	}

	/** Beim Öffnen eines Fensters gerufen. → true = abgefangen. */
	public static boolean onOpenScreen(int id, class_3917<?> type,
			class_2561 title) {
		if (!pending) return false;
		class_310 mc = class_310.method_1551();
		String ttl = title.getString().toLowerCase(Locale.ROOT);
		// Only windows whose title contains "ender" in lower case are taken. pending stays set for
		// any other window opening meanwhile.
		if (!ttl.contains("ender")) return false;  // kein Kisten-Fenster
		pending = false;                           // direkt abgefangen
		if (mc.field_1724 == null) return false;
		// If the inventory was closed before the answer arrived, the window is closed at once and
		// reported as handled, so it never shows.
		if (!(mc.field_1755 instanceof class_490)) {
			// Inventar nicht mehr offen: Enderkiste direkt schließen
			if (mc.field_1724.field_3944 != null)
				mc.field_1724.field_3944.method_52787(new class_2815(id));
			return true;
		}
		int r = rowsOf(type);
		// rowsOf gives 0 for any type other than the six listed.
		if (r <= 0) return false; // keine Kiste: Vanilla darf öffnen
		try {
			relinkTry = 0;
			menu = new class_1707(type, id, mc.field_1724.method_31548(),
					new class_1277(r * 9), r);
			rows = r;
			// Becomes the player's current container; tick reads any later change of it as the
			// chest being closed.
			mc.field_1724.field_7512 = menu;
			Opcore.LOGGER.info("[OPCore] EC-Hub: Enderkiste '{}' verbunden ({} Reihen)",
					title.getString(), r);
			return true;
		} catch (Throwable t) {
			menu = null;
			Opcore.LOGGER.warn("[OPCore] EC-Hub: Menue nicht erstellt: {}", t.toString());
			return false; // Vanilla öffnet selbst
		}
	}

	private static int rowsOf(class_3917<?> t) {
		if (t == class_3917.field_18664) return 1;
		if (t == class_3917.field_18665) return 2;
		if (t == class_3917.field_17326) return 3;
		if (t == class_3917.field_18666) return 4;
		if (t == class_3917.field_18667) return 5;
		if (t == class_3917.field_17327) return 6;
		return 0; // kein Kisten-Fenster
	}

	private static void tick(class_310 mc) {
		// When the player is gone, state is dropped without sending a close.
		if (mc.field_1724 == null) {
			menu = null;
			pending = false;
			return;
		}
		// Counted once per end of client tick. When no retry is left, automatic connects stay
		// blocked for 20 s, while a manual click still goes through.
		if (pending && ++pendingTicks > 40) {
			// ~2 Sek ohne Antwort
			pending = false;
			if (relinkTry > 0 && menu == null) {
				// noch ein Versuch übrig
				relinkTry--;
				reconnectAt = System.currentTimeMillis() + 1200;
			} else {
				retryAfter = System.currentTimeMillis() + 20_000;
			}
			Opcore.LOGGER.info("[OPCore] EC-Hub: keine Antwort auf /ec (Fenster jetzt: {})",
					mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName());
		}
		/* Getrennt-Modus beenden, sobald das Inventar geschlossen ist. */
		if (lazy && !(mc.field_1755 instanceof class_490)) {
			lazy = false;
			qIdx = -1;
		}
		/* Gemerkten Panel-Klick nachholen, sobald verbunden. */
		if (qIdx >= 0 && menu != null && System.currentTimeMillis() >= qAt) {
			int i = qIdx;
			qIdx = -1;
			lazy = false;
			panelClick(mc, i, qBtn, qShift);
		}
		/* Geparkten Klick bzw. geparktes Ziehen nachspielen. */
		if (deferAt > 0 && System.currentTimeMillis() >= deferAt) deferRun(mc);
		/* Anlegen per Rechtsklick nicht angekommen? Dann ab jetzt per
		 * kurzem Trennen anlegen. */
		if (verifyAt > 0 && System.currentTimeMillis() >= verifyAt) {
			verifyAt = 0;
			class_1799 worn = (verifySlot == null)
					? class_1799.field_8037 : mc.field_1724.method_6118(verifySlot);
			if (worn.method_7960() || !class_1799.method_31577(worn, verifyItem)) {
				useEquipBroken = true;
				Opcore.LOGGER.info("[OPCore] EC-Hub: Anlegen per Rechtsklick hat nicht geklappt, benutze ab jetzt kurzes Trennen");
				disconnect(true);
				lazy = true;
			}
		}
		/* Zeitgesteuertes Nachverbinden, nur bei offenem Inventar und
		 * eingeschaltetem Hub; mit Item in der Hand noch warten. */
		if (reconnectAt > 0 && System.currentTimeMillis() >= reconnectAt) {
			if (mc.field_1755 instanceof class_490
					&& OpcoreConfig.ecInventoryEnabled) {
				// Waits only while the inventory hand holds something, rechecking every 300 ms.
				if (menu == null && !mc.field_1724.field_7498.method_34255().method_7960()) {
					reconnectAt = System.currentTimeMillis() + 300; // warten bis leer
				} else {
					reconnectAt = 0;
					if (menu == null) {
						// Resetting lastSend keeps the 700 ms guard from dropping this scheduled
						// reconnect.
						lastSend = 0; // Flood-Schutz hier nicht anwenden
						connect(true);
					}
				}
			} else reconnectAt = 0;
		}
		if (menu != null) {
			// Server hat die Enderkiste von sich aus geschlossen
			if (mc.field_1724.field_7512 != menu) {
				menu = null;
			} else if (!(mc.field_1755 instanceof class_490)) {
				disconnect();
			} else {
				syncCarried(mc);
			}
		}
	}

	/** Hand-Item des Kisten-Menüs ins Inventar-Menü spiegeln. */
	private static void syncCarried(class_310 mc) {
		if (menu == null || mc.field_1724 == null) return;
		mc.field_1724.field_7498.method_34254(menu.method_34255());
	}

	private static void geometry(int left, int top) {
		lastLeft = left;
		lastTop = top;
		sync(); // Maße ans aktuelle Design anpassen
		// Height example for 3 rows: 17 + 54 + 7 = 78 in vanilla style and 18 + 60 + 8 = 86
		// otherwise.
		ph = InventoryTheme.useVanilla()
				? HEAD + rows * 18 + 7 // Vanilla-Stil: Reihen ohne Trennstrich
				: HEAD + rows * SLOT + 2 * PAD;
		// Integer.MIN_VALUE in ecHubDx means no custom position.
		if (OpcoreConfig.ecHubDx == Integer.MIN_VALUE) {
			// Standard: unter dem Inventar, rechts bündig
			boolean van = InventoryTheme.useVanilla();
			// Default example: the modern style gives px = left + 4 and py = top + 178. The
			// vanilla style gives px = left and py = top + 172.
			px = left + (van ? 176 : 192) - W;
			py = top + (van ? 166 : 172) + 6;
		} else {
			px = left + OpcoreConfig.ecHubDx;
			py = top + OpcoreConfig.ecHubDy;
		}
	}

	public static void render(class_332 g,
			class_465<?> screen,
			int left, int top, int mx, int my) {
		boolean was = shown;
		shown = false;
		if (!active(screen)) return;
		class_310 mc = class_310.method_1551();
		geometry(left, top);
		// im Bildschirm halten
		px = Math.max(0, Math.min(screen.field_22789 - W, px));
		py = Math.max(0, Math.min(screen.field_22790 - ph, py));

		if (!was) Opcore.LOGGER.info("[OPCore] EC-Hub: Panel wird gezeichnet");
		shown = true;

		// Titel je Zustand
		String status = (menu == null)
				? (snap != null && (reconnectAt > 0 || pending) ? ""
						: snap != null && lazy ? "  (getrennt)"
						: pending ? "  (l\u00e4dt \u2026)" : "  (Klick zum Laden)")
				: "";
		// Titel + Zustand nebeneinander, jeweils in ihrer Farbe (der Zustand grau).
		class_2561 title = class_2561.method_43470("Enderkiste")
				.method_27694(st -> st.method_36139(InventoryTheme.hubTitleRgb()))
				.method_10852(class_2561.method_43470(status).method_27692(class_124.field_1080));

		boolean van = InventoryTheme.useVanilla();
		if (van) {
			// Vanilla-Look: Kisten-Hintergrund, Titel im Vanilla-Grau.
			title = class_2561.method_43470("Enderkiste")
					.method_27694(st -> st.method_36139(0x404040))
					.method_10852(class_2561.method_43470(status).method_27692(class_124.field_1063));
			InventoryTheme.hubVanilla(g, px, py, rows);
			g.method_51439(mc.field_1772, title, px + 8, py + 6, 0xFF404040, false);
		} else {
			InventoryTheme.hubPanel(g, px, py, px + W, py + ph, HEAD,
					mc.field_1772.method_27525(title) + 14);
			g.method_51439(mc.field_1772, title, px + InventoryTheme.hubTextDx(), py + InventoryTheme.hubTextDy(), 0xFFFFFFFF,
					InventoryTheme.hubTitleShadow());
		}

		if (menu == null) {
			// Getrennt: Snapshot zeigen, sonst nur der Titel
			if (snap != null && (reconnectAt > 0 || pending || lazy)) {
				for (int i = 0; i < snap.length; i++) {
					int sx = px + PAD + (i % 9) * SLOT;
					int sy = py + HEAD + PADY + (i / 9) * SLOT;
					// nur im modernen Look wird die Zelle gemalt
					if (!van) InventoryTheme.hubCell(g, sx, sy, 18);
					class_1799 st = snap[i];
					if (!van) InventoryTheme.hubGlow(g, sx, sy, st);
					if (!st.method_7960()) {
						g.method_51427(st, sx + 1, sy + 1);
						g.method_51431(mc.field_1772, st, sx + 1, sy + 1);
					}
				}
				/* Getrennt: abdunkeln und Hinweis zum Neuverbinden zeigen. */
				if (lazy && !pending) {
					int ox = px + 2, oy = py + HEAD, ow = W - 4, oh = ph - HEAD - 2;
					g.method_25294(ox, oy, ox + ow, oy + oh, 0xA0101010);
					class_2561 hint =
							class_2561.method_43470("Getrennt \u2013 klicken zum Neuverbinden");
					int hw = mc.field_1772.method_27525(hint);
					g.method_51439(mc.field_1772, hint, px + (W - hw) / 2,
							oy + (oh - mc.field_1772.field_2000) / 2, 0xFFE0E0E0, true);
				}
			} else {
				snap = null;
			}
			return;
		}
		snap = null;

		class_1799 hover = class_1799.field_8037;
		for (int i = 0; i < rows * 9; i++) {
			int sx = px + PAD + (i % 9) * SLOT;
			int sy = py + HEAD + PADY + (i / 9) * SLOT;
			if (!van) InventoryTheme.hubCell(g, sx, sy, 18);
			class_1799 st = menu.method_7611(i).method_7677();
			if (!van) InventoryTheme.hubGlow(g, sx, sy, st);
			if (!st.method_7960()) {
				g.method_51427(st, sx + 1, sy + 1);
				g.method_51431(mc.field_1772, st, sx + 1, sy + 1);
			}
			if (pdPending && pdSlots.contains(i))
				g.method_25294(sx, sy, sx + 18, sy + 18, 0x80FFFFFF); // Verteilen-Auswahl
			if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
				if (van) g.method_25294(sx + 1, sy + 1, sx + 17, sy + 17, 0x80FFFFFF); // hell füllen, Rand bleibt
				else g.method_25294(sx, sy, sx + 18, sy + 18, 0x60FFFFFF);
				hover = st;
			}
		}
		// Tooltip nur mit leerer Hand
		class_1799 carried = menu.method_34255();
		if (carried.method_7960() && !hover.method_7960()) {
			g.method_51446(mc.field_1772, hover, mx, my);
		}
	}

	private static boolean inside(double x, double y) {
		// Uses the rectangle from the last render. While the panel is not shown, nothing counts as
		// inside.
		return shown && x >= px && x < px + W && y >= py && y < py + ph;
	}

	public static String boundsInfo() {
		return "Panel x=" + px + ".." + (px + W) + " y=" + py + ".." + (py + ph) + " sichtbar=" + shown;
	}

	/** Klick aufs Panel: Titelzeile verschiebt, Slots gehen an die Enderkiste. */
	public static boolean onClick(class_11909 event) {
		class_310 mc = class_310.method_1551();
		if (!active(mc.field_1755) || !inside(event.comp_4798(), event.comp_4799())) return false;
		// The release that follows a panel click is swallowed as well.
		swallowRelease = true; // Klick auf Panel-Fläche nie an Vanilla lassen
		int mx = (int) event.comp_4798(), my = (int) event.comp_4799();
		// The title row consumes every button, but only the left one starts moving the panel.
		if (my < py + HEAD) { // Titelzeile greift
			if (event.method_74245() == 0) {
				dragging = true;
				grabX = mx - px;
				grabY = my - py;
			}
			return true;
		}
		// Slot-Raster wie beim Rendern
		int cx = (mx - px - PAD) / SLOT;
		int cy = (my - py - HEAD - PADY) / SLOT;
		// The explicit >= checks are needed because integer division truncates toward zero. A
		// point up to SLOT-1 pixels left of or above the grid would otherwise give column or row
		// 0.
		boolean onSlot = mx >= px + PAD && my >= py + HEAD + PADY
				&& cx >= 0 && cx <= 8 && cy >= 0 && cy < rows;
		// While disconnected, every panel click is consumed. A busy crafting grid blocks
		// reconnecting.
		if (menu == null) {
			if (craftingBusy(mc)) {
				if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(
						"Erst das Crafting-Feld leeren, sonst gehen die Items zur\u00fcck ins Inventar."), true);
				return true;
			}
			/* Getrennt: ein Slot-Klick verbindet und wird danach nachgeholt. */
			if (lazy && onSlot && event.method_74245() <= 1 && mc.field_1724 != null) {
				if (mc.field_1724.field_7498.method_34255().method_7960()) {
					qIdx = cy * 9 + cx;
					qBtn = event.method_74245();
					qShift = event.method_74239();
					// The queued click is replayed by tick no earlier than 250 ms from now.
					qAt = System.currentTimeMillis() + 250;
					lazy = false;
					snapKeep = true;
					connect(true);
				} else {
					mc.field_1724.method_7353(class_2561.method_43470(
							"Erst das Item in der Hand ablegen."), true);
				}
				return true;
			}
			// Linksklick verbindet
			if (event.method_74245() == 0) connect(true);
			return true;
		}
		if (!onSlot) return true; // Panel-Leerfläche: schlucken
		int b = event.method_74245();
		// Other buttons are consumed without action.
		if (b > 1 || mc.field_1761 == null) return true;
		/* Doppelklick sammelt gleiche Stapel in den Cursor, wie im
		 * normalen Inventar. */
		long nowMs = System.currentTimeMillis();
		int clickedIdx = cy * 9 + cx;
		// Double click means a second left click without shift on the same slot within 300 ms,
		// while the first left something in hand. lastClickIdx is reset afterwards, so a third
		// click starts fresh.
		boolean dbl = b == 0 && !event.method_74239() && clickedIdx == lastClickIdx
				&& nowMs - lastClickAt < 300 && !menu.method_34255().method_7960();
		lastClickIdx = (b == 0) ? clickedIdx : -1;
		lastClickAt = nowMs;
		if (dbl) {
			lastClickIdx = -1;
			mc.field_1761.method_2906(menu.field_7763, clickedIdx, 0,
					class_1713.field_7793, mc.field_1724);
			syncCarried(mc);
			return true;
		}
		/* Mit Item in der Hand: Verteilen beginnen, ausgeführt wird beim
		 * Loslassen. */
		if (!event.method_74239() && !menu.method_34255().method_7960()) {
			pdPending = true;
			pdBtn = b;
			pdSlots.clear();
			pdSlots.add(cy * 9 + cx);
			return true;
		}
		/* Shift-Linksklick: weitere überfahrene Felder folgen in onDrag. */
		lastShiftIdx = (b == 0 && event.method_74239()) ? cy * 9 + cx : -1;
		panelClick(mc, cy * 9 + cx, b, event.method_74239());
		return true;
	}
	private static boolean snapKeep = false;

	private static void panelClick(class_310 mc, int idx, int b, boolean shift) {
		if (menu == null || mc.field_1761 == null) return;
		if (shift && menu.method_34255().method_7960()) {
			shiftOut(mc, idx); // Shift+Klick: erst Stapel, dann leerer Slot
			return;
		}
		boolean hadHand = !menu.method_34255().method_7960();
		mc.field_1761.method_2906(menu.field_7763, idx, b,
				shift ? class_1713.field_7794
				: class_1713.field_7790, mc.field_1724);
		syncCarried(mc);
		/* Merken, ob ein einfacher Linksklick einen Stapel aufgenommen hat. */
		dragFromPanel = (b == 0) && !shift && !hadHand && !menu.method_34255().method_7960();
	}
	/** Der letzte Panel-Klick hat ein Item aufgenommen. */
	private static boolean dragFromPanel = false;
	/** true, wenn das vom Panel aufgenommene Item über einem Slot außerhalb des Panels abgelegt werden soll (einmalig). */
	public static boolean wantsDrop(class_1735 hovered, double x, double y) {
		boolean ok = dragFromPanel && menu != null && !menu.method_34255().method_7960()
				&& hovered != null && !inside(x, y);
		dragFromPanel = false; // einmal benutzt
		return ok;
	}

	/** Shift-Klick: aus der Enderkiste ins Inventar, von hinten her. */
	private static void shiftOut(class_310 mc, int idx) {
		class_1799 src = menu.method_7611(idx).method_7677();
		if (src.method_7960()) return;
		int first = rows * 9;
		int last = menu.field_7761.size() - 1;
		int target = -1;
		// Stapeln hat Vorrang vor leeren Feldern
		for (int j = last; j >= first && target < 0; j--) {
			class_1799 t = menu.method_7611(j).method_7677();
			if (!t.method_7960() && class_1799.method_31577(t, src)
					&& t.method_7947() < t.method_7914()) target = j;
		}
		for (int j = last; j >= first && target < 0; j--) {
			if (menu.method_7611(j).method_7677().method_7960()) target = j;
		}
		if (target < 0) return;
		int id = menu.field_7763;
		// Three clicks: pick up, place on the target, and put any rest back on idx.
		mc.field_1761.method_2906(id, idx, 0,
				class_1713.field_7790, mc.field_1724);
		mc.field_1761.method_2906(id, target, 0,
				class_1713.field_7790, mc.field_1724);
		if (!menu.method_34255().method_7960()) // Rest zurück
			mc.field_1761.method_2906(id, idx, 0,
					class_1713.field_7790, mc.field_1724);
	}

	/** Doppelklick-Erkennung. */
	private static int lastClickIdx = -1;
	private static long lastClickAt = 0;

	/** Verteil-Zug im Panel: Start-Klick + überfahrene Felder. */
	private static boolean pdPending = false;
	private static int pdBtn = 0;
	private static final List<Integer> pdSlots = new ArrayList<>();

	private static void finishDistribute(class_310 mc) {
		pdPending = false;
		if (menu == null || mc.field_1761 == null || mc.field_1724 == null) { pdSlots.clear(); return; }
		int id = menu.field_7763;
		// A single collected slot is not a drag and is sent as a plain click.
		if (pdSlots.size() <= 1) { // nur Klick, kein Ziehen
			if (!pdSlots.isEmpty()) panelClick(mc, pdSlots.get(0), pdBtn, false);
		} else {
			// Right button (pdBtn 1) uses quantity type 1, one item per field. Any other button
			// uses type 0.
			int qtype = (pdBtn == 1) ? 1 : 0; // 1 = EINS je Feld
			mc.field_1761.method_2906(id, -999,
					class_1703.method_7591(0, qtype),
					class_1713.field_7789, mc.field_1724);
			for (int idx : pdSlots)
				mc.field_1761.method_2906(id, idx,
						class_1703.method_7591(1, qtype),
						class_1713.field_7789, mc.field_1724);
			mc.field_1761.method_2906(id, -999,
					class_1703.method_7591(2, qtype),
					class_1713.field_7789, mc.field_1724);
			syncCarried(mc);
		}
		pdSlots.clear();
	}

	/** Shift-Ziehen: zuletzt behandelter Panel-Slot. */
	private static int lastShiftIdx = -1;

	private static int panelSlotAt(double x, double y) {
		if (!inside(x, y)) return -1;
		int mx = (int) x, my = (int) y;
		// Same guard as in onClick: truncating division would map points just left of or above the
		// grid to cell 0.
		if (mx < px + PAD || my < py + HEAD + PADY) return -1;
		int cx = (mx - px - PAD) / SLOT, cy = (my - py - HEAD - PADY) / SLOT;
		if (cx < 0 || cx > 8 || cy < 0 || cy >= rows) return -1;
		return cy * 9 + cx;
	}

	public static boolean onDrag(class_11909 event) {
		if (pdPending) {
			int idx = panelSlotAt(event.comp_4798(), event.comp_4799());
			// Each slot is added once, and only if method_7592 accepts it for the held stack. The
			// list keeps drag order for the replay.
			if (idx >= 0 && menu != null && !pdSlots.contains(idx)
					&& class_1703.method_7592(
					menu.method_7611(idx), menu.method_34255(), true))
				pdSlots.add(idx);
			return true;
		}
		/* Shift-Ziehen mit leerer Hand: jedes neu überfahrene Feld
		 * ins Inventar ausräumen. */
		if (!dragging && event.method_74245() == 0 && event.method_74239()
				&& menu != null && shown) {
			class_310 mc = class_310.method_1551();
			int idx = panelSlotAt(event.comp_4798(), event.comp_4799());
			if (idx >= 0 && mc.field_1761 != null && mc.field_1724 != null
					&& menu.method_34255().method_7960()) {
				if (idx != lastShiftIdx) {
					lastShiftIdx = idx;
					if (!menu.method_7611(idx).method_7677().method_7960()) shiftOut(mc, idx);
				}
				return true;
			}
		}
		if (!dragging) return false;
		// Stored as offsets from the inventory origin last passed to geometry, so the panel moves
		// with the inventory. onRelease saves the config.
		OpcoreConfig.ecHubDx = (int) event.comp_4798() - grabX - lastLeft;
		OpcoreConfig.ecHubDy = (int) event.comp_4799() - grabY - lastTop;
		return true;
	}

	public static boolean onRelease() {
		lastShiftIdx = -1;
		if (pdPending) {
			finishDistribute(class_310.method_1551());
			swallowRelease = false;
			return true; // das Loslassen nie an Vanilla lassen
		}
		boolean sw = swallowRelease;
		swallowRelease = false;
		// Without a panel move, the result only says whether the release should be swallowed.
		if (!dragging) return sw;
		dragging = false;
		// Only a finished panel move writes the config.
		OpcoreConfig.save();
		return true;
	}

	/**
	 * Vor dem Senden eines Inventar-Klicks gerufen. true = Hub hat den
	 * Klick vollständig übernommen.
	 */
	public static boolean onSlotClicked(int slotId, int button,
			class_1713 type) {
		class_310 mc = class_310.method_1551();
		/* Zurückgestelltes Ziehen: weitere Ziehen-Klicks nur mitschreiben,
		 * nachgespielt wird nach dem Loslassen. */
		if (dragDeferred) {
			// While a drag is deferred, every non-drag click is swallowed. Drag clicks only record
			// slots and the end, and nothing is sent.
			if (type != class_1713.field_7789) return true;
			int header = button & 3;
			if (header == 1 && slotId >= 0 && !dragSlots.contains(slotId)) dragSlots.add(slotId);
			if (header == 2) dragEnded = true; // losgelassen
			return true;
		}
		if (menu != null && slotId >= 0 && slotId <= 8) {
			Opcore.LOGGER.info("[OPCore] EC-Hub: Klick auf Slot {} Typ={} Taste={} Hand={}",
					slotId, type, button, menu.method_34255().method_7960() ? "leer" : "voll");
		}
		if (menu == null || !active(mc.field_1755) || mc.field_1761 == null
				|| mc.field_1724 == null) {
			return false;
		}
		boolean simple = type == class_1713.field_7790
				|| type == class_1713.field_7794
				|| type == class_1713.field_7793
				|| type == class_1713.field_7791
				|| type == class_1713.field_7795
				|| type == class_1713.field_7796;
		/* Außerhalb des Fensters (-999): über das Kisten-Menü senden. */
		if (slotId == -999 && simple) {
			class_1713 t = (type == class_1713.field_7795)
					? class_1713.field_7790 : type;
			mc.field_1761.method_2906(menu.field_7763, -999, button, t, mc.field_1724);
			syncCarried(mc);
			return true;
		}
		/* Ziehen: ins Crafting-Feld wird es geparkt und nach dem Trennen
		 * nachgespielt, im Inventar auf die Kisten-Slots umgelenkt. */
		if (type == class_1713.field_7789) {
			int header = button & 3;
			// Drag clicks pack two fields into the button. The low two bits are the stage (0
			// start, 1 add a slot, 2 finish, as used here) and bits 2..3 are the quantity type.
			// Example: button 5 gives stage 1 and type 1.
			int qtype = button >> 2 & 3;
			if (header == 0) qcSlots.clear();
			if (header == 1 && slotId >= 1 && slotId <= 4 && !menu.method_34255().method_7960()) {
				int tmp = -1;
				for (int i = rows * 9; i < menu.field_7761.size(); i++) {
					if (menu.method_7611(i).method_7677().method_7960()) { tmp = i; break; }
				}
				if (tmp < 0) return true;
				class_1799 heldNow = menu.method_34255().method_7972();
				// The hand goes into the first empty player slot of the chest menu, while that
				// menu still exists. deferHeld is taken from that slot so deferRun can find it
				// after the disconnect. If the slot still reads empty, the copy made before the
				// click is used.
				mc.field_1761.method_2906(menu.field_7763, tmp, 0,
						class_1713.field_7790, mc.field_1724);
				// A second click at the same place runs only if something is still held after the
				// first.
				if (!menu.method_34255().method_7960())
					mc.field_1761.method_2906(menu.field_7763, tmp, 0,
							class_1713.field_7790, mc.field_1724);
				deferHeld = menu.method_7611(tmp).method_7677().method_7972();
				if (deferHeld.method_7960()) deferHeld = heldNow;
				Diag.log("ec-defer-drag", 40, "Ziehen ins Crafting-Feld: Hand geparkt auf " + tmp + " ("
						+ deferHeld.method_7947() + "x), Hand leer=" + menu.method_34255().method_7960());
				// Disconnect comes after parking because the park click needs the chest menu's
				// window id.
				disconnect(true);
				lazy = true;
				dragDeferred = true;
				dragEnded = false;
				dragQtype = qtype;
				dragSlots.clear();
				// Earlier stage-1 slots of this drag are kept, and the crafting slot is added
				// once.
				dragSlots.addAll(qcSlots);
				if (!dragSlots.contains(slotId)) dragSlots.add(slotId);
				deferAt = System.currentTimeMillis();
				deferTry = 0;
				return true;
			}
			if (slotId == -999 || slotId >= 9 && slotId <= 44) {
				// Inventory-menu slots 9..44 sit behind the chest's own rows*9 slots in the chest
				// menu, in the same order. With rows = 3, slot 9 maps to 27 and slot 44 to 62.
				// -999 is passed on unchanged.
				int mapped = slotId == -999 ? -999 : rows * 9 + (slotId - 9);
				if (header == 1) qcSlots.add(slotId);
				mc.field_1761.method_2906(menu.field_7763, mapped, button, type, mc.field_1724);
				syncCarried(mc);
			}
			return true;
		}
		if (slotId >= 9 && slotId <= 44
				&& type == class_1713.field_7794
				&& equipViaInventory(mc, slotId)) return true;
		if (slotId >= 5 && slotId <= 8
				&& type == class_1713.field_7790
				&& !menu.method_34255().method_7960() && dropOnArmor(mc, slotId)) return true;
		/* Shift-Klick im Inventar: innerhalb des Kisten-Menüs einsortieren. */
		if (slotId >= 9 && slotId <= 44
				&& type == class_1713.field_7794) {
			shiftInside(mc, slotId); return true;
		}
		// Items im Inventar direkt über das Kisten-Menü bewegen.
		if (slotId >= 9 && slotId <= 44
				&& (simple)) {
			mc.field_1761.method_2906(menu.field_7763, rows * 9 + slotId - 9,
					button, type, mc.field_1724);
			syncCarried(mc);
			return true;
		}
		/* Offhand (Slot 45) gibt es im Kisten-Menü nicht: selbst tauschen. */
		if (slotId == 45) {
			if (type == class_1713.field_7790) {
				swapOffhand(mc);
			}
			return true;
		}
		/* Crafting-/Rüstungs-Slots: Klicks ohne Wirkung gleich schlucken. */
		if (slotId >= 0 && slotId <= 8 && (simple)) {
			// Slots 0..8 of the inventory menu: clicks that would change nothing are swallowed
			// without disconnecting.
			class_1735 sl = mc.field_1724.field_7498.method_7611(slotId);
			class_1799 held = menu.method_34255();
			if (held.method_7960() && !sl.method_7681()) return true;
			if (!held.method_7960() && type == class_1713.field_7790
					&& !sl.method_7681() && !sl.method_7680(held)) return true;
		}
		if (slotId >= 0 && slotId <= 8) {
			class_1799 held = menu.method_34255();
			/* Leere Hand: trennen und den Klick im eigenen Inventar durchlassen. */
			if (held.method_7960()) {
				disconnect(true);
				lazy = true;
				return false;
			}
			/* Hand-Item parken, trennen und den Klick danach nachspielen. */
			int tmp = -1;
			for (int i = rows * 9; i < menu.field_7761.size(); i++) {
				if (menu.method_7611(i).method_7677().method_7960()) { tmp = i; break; }
			}
			// With no free player slot, the click is swallowed and the chest stays connected.
			if (tmp < 0) return true;
			deferHeld = held.method_7972();
			mc.field_1761.method_2906(menu.field_7763, tmp, 0,
					class_1713.field_7790, mc.field_1724);
			disconnect(true);
			lazy = true; // Anzeige bleibt
			deferSlot = slotId; deferBtn = button; deferType = type;
			deferAt = System.currentTimeMillis(); deferTry = 0;
			return true;
		}
		// Any other click closes the chest without keeping a view and passes through.
		disconnect();
		return false;
	}

	private static boolean useEquipBroken = false;
	private static long verifyAt = 0;
	private static class_1799 verifyItem = class_1799.field_8037;
	private static class_1304 verifySlot = null;

	/** Anlegen, ohne die Kiste zu trennen: gehaltenes Item in den
	 *  gewählten Hotbar-Platz legen und per Rechtsklick anlegen; das
	 *  Ergebnis wird kurz danach geprüft. true = so behandelt. */
	private static boolean equipKeepLink(class_310 mc) {
		class_1799 a = menu.method_34255();
		class_10192 eq =
				a.method_58694(class_9334.field_54196);
		if (eq == null) return false;
		int id = menu.field_7763;
		/* Gewählter Hotbar-Platz; ist er belegt, wandert sein Inhalt in
		 * einen freien Inventar-Platz. */
		int hot = rows * 9 + 27 + mc.field_1724.method_31548().method_67532();
		if (!menu.method_7611(hot).method_7677().method_7960()) {
			int tmp = -1;
			for (int i = rows * 9; i < menu.field_7761.size(); i++) {
				if (i != hot && menu.method_7611(i).method_7677().method_7960()) { tmp = i; break; }
			}
			// Returning false leaves the item in hand; equipViaInventory puts it back.
			if (tmp < 0) return false;
			// The first click swaps the held item with the hotbar content, the second puts that
			// content into tmp. tmp never equals hot.
			mc.field_1761.method_2906(id, hot, 0, class_1713.field_7790, mc.field_1724);
			mc.field_1761.method_2906(id, tmp, 0, class_1713.field_7790, mc.field_1724);
		} else {
			mc.field_1761.method_2906(id, hot, 0, class_1713.field_7790, mc.field_1724);
		}
		verifySlot = eq.comp_3174();
		verifyItem = menu.method_7611(hot).method_7677().method_7972();
		verifyAt = System.currentTimeMillis() + 600; // kurz danach prüfen
		// The right-click use named in the doc comment. tick compares verifySlot with verifyItem
		// 600 ms later, and a miss sets useEquipBroken for the rest of the run.
		mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
		syncCarried(mc);
		return true; // Kiste bleibt offen
	}

	private static boolean isHeadItem(class_1799 st) {
		return st.method_31574(class_1802.field_8560);
	}

	private static boolean isArmor(class_1799 st) {
		if (st.method_7960()) return false;
		class_10192 eq =
				st.method_58694(class_9334.field_54196);
		return eq != null && eq.comp_3174().method_5925() == class_1304.class_1305.field_6178;
	}

	private static boolean equipViaInventory(class_310 mc, int slotId) {
		class_1799 st = mc.field_1724.field_7498.method_7611(slotId).method_7677();
		/* Kopf: getrennt im eigenen Inventar in den Kopf-Slot legen. */
		if (isHeadItem(st)) {
			// An occupied head slot returns false, so onSlotClicked goes on to shiftInside.
			if (mc.field_1724.field_7498.method_7611(5).method_7681()) return false; // Kopf voll
			disconnect(true);
			int id0 = mc.field_1724.field_7498.field_7763;
			mc.field_1761.method_2906(id0, slotId, 0,
					class_1713.field_7790, mc.field_1724);
			mc.field_1761.method_2906(id0, 5, 0,
					class_1713.field_7790, mc.field_1724);
			scheduleRelink();
			return true;
		}
		if (!isArmor(st)) return false;
		class_10192 eq =
				st.method_58694(class_9334.field_54196);
		// Slot belegt: Vanilla-Verhalten
		if (!mc.field_1724.method_6118(eq.comp_3174()).method_7960()) return false;
		/* Erst ohne Trennen anlegen versuchen; sonst Item zurücklegen. */
		if (!useEquipBroken && menu.method_34255().method_7960()) {
			// Same mapping as for inventory clicks, rows*9 - 9 + slotId. For example, rows = 3 and
			// slot 12 give chest-menu index 30.
			int src = rows * 9 - 9 + slotId; // Position im Kisten-Menü
			mc.field_1761.method_2906(menu.field_7763, src, 0,
					class_1713.field_7790, mc.field_1724);
			if (equipKeepLink(mc)) return true;
			mc.field_1761.method_2906(menu.field_7763, src, 0,
					class_1713.field_7790, mc.field_1724);
			syncCarried(mc);
		}
		// Fallback: disconnect but keep the view, shift-click in the own inventory menu, and
		// reconnect only on a panel click.
		disconnect(true); // keepView: Kiste bleibt sichtbar
		mc.field_1761.method_2906(mc.field_1724.field_7498.field_7763, slotId, 0,
				class_1713.field_7794, mc.field_1724);
		scheduleRelink();
		return true;
	}

	/** Gehaltenes Rüstungsteil oder Kopf-Item auf einen Rüstungs-Slot ablegen. */
	private static boolean dropOnArmor(class_310 mc, int armorSlot) {
		class_1799 carried = menu.method_34255();
		// Nur Kopf-Item auf den Kopf-Slot oder Rüstung
		if (isHeadItem(carried) ? armorSlot != 5 : !isArmor(carried)) return false;
		if (!useEquipBroken && !isHeadItem(carried)
				&& equipKeepLink(mc)) return true; // Kiste bleibt offen
		// Sonst: im Inventar parken, trennen und dort anlegen.
		int tmp = -1;
		for (int i = rows * 9; i < menu.field_7761.size(); i++) {
			if (menu.method_7611(i).method_7677().method_7960()) { tmp = i; break; }
		}
		// With no free slot, onSlotClicked goes on to its remaining checks.
		if (tmp < 0) return false;
		mc.field_1761.method_2906(menu.field_7763, tmp, 0,
				class_1713.field_7790, mc.field_1724);
		// Reverse of that mapping: rows = 3 and tmp = 30 give inventory-menu slot 12.
		int invSlot = tmp - rows * 9 + 9;
		disconnect(true);
		int id = mc.field_1724.field_7498.field_7763;
		mc.field_1761.method_2906(id, invSlot, 0,
				class_1713.field_7790, mc.field_1724);
		mc.field_1761.method_2906(id, armorSlot, 0,
				class_1713.field_7790, mc.field_1724);
		scheduleRelink();
		return true;
	}

	/** Offhand (Slot 45) manuell tauschen. */
	private static void swapOffhand(class_310 mc) {
		int tmp = -1;
		for (int i = rows * 9; i < menu.field_7761.size(); i++) {
			if (menu.method_7611(i).method_7677().method_7960()) { tmp = i; break; }
		}
		if (tmp < 0) {
			mc.field_1724.method_7353(
					class_2561.method_43470("Kein freier Platz für den Offhand-Tausch."), true);
			return;
		}
		int id = menu.field_7763;
		// The held item is put into tmp first, then tmp is swapped with button 40, then tmp is
		// picked up again. The former offhand item ends up in hand.
		if (!menu.method_34255().method_7960()) { // gehaltenes Item erst ablegen
			mc.field_1761.method_2906(id, tmp, 0,
					class_1713.field_7790, mc.field_1724);
		}
		mc.field_1761.method_2906(id, tmp, 40,
				class_1713.field_7791, mc.field_1724);
		mc.field_1761.method_2906(id, tmp, 0,
				class_1713.field_7790, mc.field_1724);
		syncCarried(mc);
	}

	/** Shift-Klick im Inventar: Hotbar und Hauptinventar gegenseitig, über das Kisten-Menü. */
	private static void shiftInside(class_310 mc, int slotId) {
		if (!menu.method_34255().method_7960()) return; // nur mit freier Hand
		int src = rows * 9 - 9 + slotId; // Position im Kisten-Menü
		if (menu.method_7611(src).method_7677().method_7960()) return;
		// Hotbar slots 36..44 move into 9..35; main-inventory slots move into the hotbar.
		boolean fromHotbar = slotId >= 36;
		int from = fromHotbar ? 9 : 36, to = fromHotbar ? 36 : 45; // Zielbereich im Inventar
		int id = menu.field_7763;
		class_1799 moving = menu.method_7611(src).method_7677();
		/* Kein passender Stapel, aber ein freier Platz: per Tausch
		 * verschieben. Sonst aufnehmen, stapeln, Rest in freie Felder. */
		boolean canMerge = false; int freeIdx = -1; int freeT = -1;
		for (int t = from; t < to; t++) {
			int idx = rows * 9 - 9 + t;
			class_1799 it = menu.method_7611(idx).method_7677();
			if (it.method_7960()) { if (freeIdx < 0) { freeIdx = idx; freeT = t; } }
			else if (class_1799.method_31577(it, moving)
					&& it.method_7947() < it.method_7914()) canMerge = true;
		}
		// With nothing to merge into, one swap click moves the whole stack. From the hotbar the
		// key is slotId - 36 (slot 40 gives 4); otherwise it is the free hotbar place, freeT - 36.
		if (!canMerge && freeIdx >= 0) {
			if (fromHotbar) {
				// aus der Hotbar: freien Platz mit dieser Hotbar-Taste tauschen
				mc.field_1761.method_2906(id, freeIdx, slotId - 36,
						class_1713.field_7791, mc.field_1724);
			} else {
				// ins Hotbar-Feld des freien Platzes tauschen
				mc.field_1761.method_2906(id, src, freeT - 36,
						class_1713.field_7791, mc.field_1724);
			}
			Diag.log("ec-shift-swap", 20, "Shift-Klick per Tausch: Platz " + slotId + " -> "
					+ (fromHotbar ? "Inventar " : "Hotbar ") + freeT);
			return;
		}
		// 1) Stapel aufnehmen
		mc.field_1761.method_2906(id, src, 0,
				class_1713.field_7790, mc.field_1724);
		// 2) Auf gleiche Stapel verteilen
		for (int t = from; t < to && !menu.method_34255().method_7960(); t++) {
			int idx = rows * 9 - 9 + t;
			class_1799 it = menu.method_7611(idx).method_7677();
			if (!it.method_7960() && class_1799.method_31577(it, menu.method_34255())
					&& it.method_7947() < it.method_7914())
				mc.field_1761.method_2906(id, idx, 0,
						class_1713.field_7790, mc.field_1724);
		}
		// 3) Rest in freie Felder
		for (int t = from; t < to && !menu.method_34255().method_7960(); t++) {
			int idx = rows * 9 - 9 + t;
			if (menu.method_7611(idx).method_7677().method_7960())
				mc.field_1761.method_2906(id, idx, 0,
						class_1713.field_7790, mc.field_1724);
		}
		// 4) Was übrig bleibt, zurück an den Ausgangsplatz
		if (!menu.method_34255().method_7960())
			mc.field_1761.method_2906(id, src, 0,
					class_1713.field_7790, mc.field_1724);
		syncCarried(mc);
	}
}
