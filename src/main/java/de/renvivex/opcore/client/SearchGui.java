package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.renvivex.opcore.Opcore;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2855;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_471;

import org.slf4j.helpers.MessageFormatter;

/**
 * Eigenes Suchfenster fuer Marktplatz und Auktionshaus.
 *
 * Ersetzt das Amboss-Suchfenster des Servers und fuehrt die Suche ueber den
 * Amboss aus:
 *   1. Suchbegriff Zeichen fuer Zeichen als Namen setzen,
 *   2. warten, bis der Ergebnis-Slot zum Suchbegriff passt,
 *   3. Ergebnis-Slot klicken und auf die Antwort warten.
 * Verlauf und Favoriten werden je Suchbereich gespeichert.
 */
@Environment(EnvType.CLIENT)
public final class SearchGui {
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-search.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	static final int MAX_RECENT = 7;
	static final int MAX_RECENT_AH = 10;
	/**
	 * Per area. addFavorite silently ignores additions beyond this cap.
	 */
	static final int MAX_FAV = 8;

	// Verlaufslaenge je Bereich: Auktionshaus 10, sonst 7.
	static int maxRecent() { return ctx.equals("ah") ? MAX_RECENT_AH : MAX_RECENT; }

	/** Verlaeufe und Favoriten je Suchbereich. */
	@Environment(EnvType.CLIENT)
	private static final class Data {
		@SerializedName("recentByArea") Map<String, List<String>> recent = new HashMap<>();
		@SerializedName("favoritesByArea") Map<String, List<String>> favorites = new HashMap<>();
		/** Altes Format: das eine Verlaufsfeld aus frueheren Versionen. Wir
		 *  uebernehmen es einmalig fuer Markt und Auktionshaus. */
		@SerializedName("recent") List<String> legacyRecent;
		/**
		 * load copies both legacy fields into the per-area maps and then nulls them, so Gson's
		 * default of skipping nulls drops them on the next save.
		 */
		@SerializedName("favorites") List<String> legacyFavorites;
	}
	/** Aktueller Suchbereich: "markt", "ah" oder "bank". */
	private static String ctx = "markt";
	/**
	 * Only titles that match change the area, so it keeps its last value across unrelated screens.
	 */
	public static String ctx() { return ctx; }
	public static String ctxLabel() { return ctx.equals("ah") ? "Auktionshaus" : "Marktplatz"; }
	/**
	 * Creates the list for the current area on first access, so callers always receive a mutable
	 * list.
	 */
	private static List<String> recentList() { return data.recent.computeIfAbsent(ctx, k -> new ArrayList<>()); }
	private static List<String> favList() { return data.favorites.computeIfAbsent(ctx, k -> new ArrayList<>()); }

	private static Data data = new Data();
	/** Solange wahr, wird ein neu geoeffnetes Amboss-Fenster nicht durch
	 *  unser Suchfenster ersetzt. */
	static boolean suppressReplace = false;

	private static final int CLICK_DELAY_TICKS = 20;
	private static final int CLICK_MAX_TICKS = 60;

	// Zustandsautomat: 0 = aus, 3 = Namen schreiben, 1 = auf Ergebnis warten, 2 = auf Antwort warten.
	private static int phase = 0;
	private static int phaseTicks = 0;
	/**
	 * Captured at submit. tick aborts as soon as the open container id differs, which is also how
	 * a server response ends phase 2.
	 */
	private static int clickContainerId = -1;
	private static String query = "";
	/** Solange der Name noch geschrieben wird, die Zahl der bereits geschriebenen Zeichen. */
	private static int typed = 0;
	private static SearchScreen activeScreen = null;
	private static final boolean DEBUG_CHAT = false;

	private SearchGui() {}

	public static void register() {
		load();
		ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
			// Suchbereich am Fenstertitel erkennen.
			String t = screen.method_25440().getString();
			if (t.contains("Marktplatz")) ctx = "markt";
			else if (t.contains("Auktionshaus")) ctx = "ah";
			// Bankfenster (kein Amboss) laufen als eigener Bereich.
			else if (!(screen instanceof class_471)
					&& (t.contains("Konto") || t.contains("Bank"))) ctx = "bank";

			if (phase != 0) dbg("neues Fenster: {} '{}' (nach {} Ticks)",
					screen.getClass().getSimpleName(), t, phaseTicks);

			// Checked before the anvil test so that useAnvil can reopen the anvil without it being
			// replaced again.
			if (suppressReplace) return;

			// Nur Amboss-Fenster werden ersetzt.
			if (!(screen instanceof class_471)) return;

			// Die Bank-Suche bleibt unveraendert.
			if (ctx.equals("bank")) {
				Diag.log("search-bank", 5, "Bank-Suche: nicht ersetzt");
				return;
			}
			// Nur ersetzen, wenn die Suche fuer den Bereich eingeschaltet ist
			// und der Titel "Suche" enthaelt.
			if (ctx.equals("ah") ? !OpcoreConfig.ahSearchEnabled : !OpcoreConfig.marketSearchEnabled) return;
			if (!screen.method_25440().getString().contains("Suche")) return;

			boolean ah = ctx.equals("ah");
			// Erst nach dem Init ersetzen, sofern das Fenster dann noch offen ist.
			client.execute(() -> {
				// The deferred task may run after another screen has taken over. Replacing then
				// would close that screen.
				if (client.field_1755 != screen) return; // bereits weitergeschaltet
				if (ah) client.method_1507(new AhSearchScreen(screen));
				else client.method_1507(OpcoreConfig.marketApiSearch ? new MarktSearchScreen(screen) : new SearchScreen(screen));
			});
		});

		// Chatmeldungen waehrend einer Suche zur Diagnose festhalten.
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			// Overlay (action bar) messages are skipped. Only normal chat is logged.
			if (phase != 0 && !overlay)
				Diag.log("search-chat", 40, "Chat waehrend der Suche: " + message.getString());
		});

		ClientTickEvents.END_CLIENT_TICK.register(SearchGui::tick);
	}

	public static boolean active() { return phase != 0; }

	/** Diagnosezeile ins Log. */
	static void dbg(String fmt, Object... args) {
		String msg = MessageFormatter.arrayFormat(fmt, args).getMessage();
		Opcore.LOGGER.info("[OPCore-Suche] {}", msg);
	}

	private static String slot2Name(class_310 mc) {
		try {
			// Slot 2 is the anvil result. Any failure yields "", which phase 1 treats as not
			// ready.
			class_1799 s = mc.field_1724.field_7512.method_7611(2).method_7677();
			// Strips § colour codes so the name compares as plain text.
			return s.method_7960() ? "" : s.method_7964().getString().replaceAll("§.", "");
		} catch (Exception e) { return ""; }
	}

	private static void tick(class_310 mc) {
		if (phase == 0) return;
		if (mc.field_1724 == null || mc.field_1761 == null
				|| mc.field_1724.field_7512.field_7763 != clickContainerId
				|| !(mc.field_1755 instanceof SearchScreen)) {
			// Fenster gewechselt oder nicht mehr im Spiel: Suche abbrechen.
			phase = 0;
			return;
		}
		phaseTicks++;

		// Namen Zeichen fuer Zeichen setzen: ueber das Namensfeld des Ambosses,
		// sonst per Paket an den Server.
		if (phase == 3) {
			// One more character per tick; e.g. "diamant" takes 7 ticks before phase 1. An empty
			// query sends "" once and moves on.
			typed = Math.min(query.length(), typed + 1);
			String part = query.substring(0, typed);
			boolean viaBox = setVanillaName(activeScreen == null ? null : activeScreen.anvilScreen(), part);
			// If no name field is reachable, the partial name goes to the server as a packet.
			if (!viaBox) mc.method_1562().method_52787(new class_2855(part));
			if (typed >= query.length()) { phase = 1; phaseTicks = 0; }
			return;
		}

		if (phase == 1) {
			// Erst klicken, wenn der Ergebnis-Slot zum Suchbegriff passt,
			// spaetestens nach Zeitablauf.
			String name = slot2Name(mc);
			String nn = AhApi.normalize(name);
			String nq = AhApi.normalize(query);
			// An empty normalized query is contained in any name, so then any non-empty result
			// counts as ready.
			boolean ready = !nn.isEmpty() && nn.contains(nq);
			if (phaseTicks % 10 == 0) dbg("warte: Ergebnis-Slot='{}' Suchbegriff='{}' bereit={}", name, query, ready);

			// Once ready, waits a further 2 ticks in fast mode, otherwise 4.
			boolean settle = ready && phaseTicks >= (fast ? 2 : 4);
			// After 60 ticks (about 3 s at 20 ticks/s) the result is clicked even when it does not
			// match.
			boolean timeout = phaseTicks >= CLICK_MAX_TICKS;
			if (settle || timeout) {
				dbg("klicke Ergebnis (bereit={}, Zeitablauf={}, Slot='{}', nach {} Ticks)", ready, timeout && !ready, name, phaseTicks);
				mc.field_1761.method_2906(clickContainerId, 2, 0, class_1713.field_7790, mc.field_1724);
				phase = 2;
				phaseTicks = 0;
			}
		} else if (phase == 2) {
			// Ohne Antwort vom Server zurueck zum Amboss.
			if (phaseTicks >= 160) { // ~8 s
				dbg("keine Antwort vom Server, zurueck zum Amboss");
				phase = 0;
				useAnvil();
				mc.field_1705.method_1743().method_1812(class_2561.method_43470("[OPCore] Die Suche hat nicht reagiert. Du bist wieder im normalen Such-Fenster.").method_27692(class_124.field_1080));
			}
		}
	}

	private static boolean setVanillaName(class_437 anvil, String q) {
		if (anvil == null) return false;
		try {
			// Walks the class hierarchy and uses the first non-null text field it finds.
			for (Class<?> c = anvil.getClass(); c != null; c = c.getSuperclass()) {
				for (Field fld : c.getDeclaredFields()) {
					if (class_342.class.isAssignableFrom(fld.getType())) {
						fld.setAccessible(true);
						class_342 box = (class_342) fld.get(anvil);
						if (box != null) { box.method_1888(true); box.method_1852(q); return true; }
					}
				}
			}
			return false;
		} catch (Throwable t) {
			Opcore.LOGGER.warn("[OPCore-Suche] Namensfeld nicht erreichbar: {}", t.toString());
			return false;
		}
	}


	static void useAnvil(class_437 anvil) {
		class_310 mc = class_310.method_1551();
		phase = 0;
		// The flag is set only for the duration of the screen switch. finally resets it even if
		// the switch throws.
		suppressReplace = true; // nicht zu unserem eigenen SearchScreen rekursieren
		try { mc.method_1507(anvil); } finally { suppressReplace = false; }
	}

	/* Kehrt zum Amboss-Fenster hinter unserer eigenen Suchoberflaeche zurueck */
	static void useAnvil() {
		class_310 mc = class_310.method_1551();
		// Without an active search screen nothing happens, and phase is left unchanged.
		if (activeScreen == null) return;
		phase = 0;
		suppressReplace = true; // nicht zu unserem eigenen SearchScreen rekursieren
		try { mc.method_1507(activeScreen.anvilScreen()); } finally { suppressReplace = false; }
	}

	static void setActive(SearchScreen s) { activeScreen = s; }

	private static boolean fast = false;
	public static boolean submit(String q) { return submit(q, false); }

	public static boolean submit(String q, boolean fastMode) {
		// Stored statically; it applies to this search until the next submit.
		fast = fastMode;
		class_310 mc = class_310.method_1551();
		// Returns false without a player or connection, before any search state is touched.
		if (mc.field_1724 == null || mc.method_1562() == null) return false;
		dbg("sende '{}' (Bereich {}, Slot0={})", q, ctx,
				mc.field_1724.field_7512.method_7611(0).method_7677().method_7964().getString());
		clickContainerId = mc.field_1724.field_7512.field_7763;
		query = q;
		typed = 0;
		phase = 3;
		phaseTicks = 0;
		// The query enters history on submit, whether or not the search then succeeds.
		addRecent(q);
		return true;
	}

	public static List<String> recent() { return recentList(); }
	public static List<String> favorites() { return favList(); }
	public static boolean isFavorite(String q) {
		for (String s : favList()) if (s.equalsIgnoreCase(q)) return true;
		return false;
	}

	static void addRecent(String q) {
		List<String> r = recentList();
		// Case-insensitive dedupe: re-entering "Diamant" after "diamant" moves it to the front
		// with the new casing.
		r.removeIf(s -> s.equalsIgnoreCase(q));
		r.add(0, q);
		while (r.size() > maxRecent()) r.remove(r.size() - 1);
		save();
	}
	static void clearRecent() { recentList().clear(); save(); }
	static void addFavorite(String q) {
		// Case-insensitive duplicates and additions past the cap are ignored without saving.
		if (isFavorite(q) || favList().size() >= MAX_FAV) return;
		favList().add(q);
		save();
	}
	static void removeFavorite(String q) {
		favList().removeIf(s -> s.equalsIgnoreCase(q));
		save();
	}

	private static void load() {
		if (!Files.exists(FILE)) return;
		try (Reader r = Files.newBufferedReader(FILE)) {
			Data d = GSON.fromJson(r, Data.class);
			if (d != null) {
				if (d.recent == null) d.recent = new HashMap<>();
				if (d.favorites == null) d.favorites = new HashMap<>();
				// altes format: verlauf und favoriten fuer Markt und Auktionshaus uebernehmen.
				if (d.legacyRecent != null) {
					// putIfAbsent lets entries already in the new format win over legacy data.
					d.recent.putIfAbsent("markt", new ArrayList<>(d.legacyRecent));
					d.recent.putIfAbsent("ah", new ArrayList<>(d.legacyRecent));
					d.legacyRecent = null;
				}
				if (d.legacyFavorites != null) {
					d.favorites.putIfAbsent("markt", new ArrayList<>(d.legacyFavorites));
					d.favorites.putIfAbsent("ah", new ArrayList<>(d.legacyFavorites));
					d.legacyFavorites = null;
				}
				// obergrenze je bereich: Auktionshaus 10, sonst 7.
				for (Map.Entry<String, List<String>> e : d.recent.entrySet()) {
					// Trims lists that were saved under a larger cap.
					int max = e.getKey().equals("ah") ? MAX_RECENT_AH : MAX_RECENT;
					while (e.getValue().size() > max) e.getValue().remove(e.getValue().size() - 1);
				}
				data = d;
			}
		} catch (Exception e) {
			// On any read error the file is backed up and data keeps its prior contents; the next
			// save overwrites the file.
			FileUtil.backupBroken(FILE);
			Opcore.LOGGER.warn("[OPCore] Suchdaten nicht lesbar: {}", e.toString());
		}
	}

	/**
	 * Every save writes the whole data object, including empty lists created by recentList or
	 * favList.
	 */
	private static void save() { FileUtil.writeAtomicAsync(FILE, GSON.toJson(data)); }
}
