package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Zeigt UNTER dem Hover-Tooltip eines Talismanrucksacks bzw. Inventarfilters
 * den Inhalt als Mini-Slot-Leiste: Inhalt aus custom_data, Bundle-Daten oder
 * den "Inhalt:"-Lore-Zeilen, Slotzahl aus der Lore. Bei Fehlern gibt es
 * still keinen Zusatz-Tooltip.
 */
@Environment(EnvType.CLIENT)
public final class SlotTooltip {
	/**
	 * Group 2 is the total. For example, "Freigeschaltete Slots: 3 / 7" yields 7.
	 */
	private static final Pattern SLOTS = Pattern.compile("Freigeschaltete Slots:\\s*(\\d+)\\s*/\\s*(\\d+)");
	/**
	 * Keys already logged, so each diagnostic line appears only once per key.
	 */
	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	private SlotTooltip() {
	}

	@Environment(EnvType.CLIENT)
	public record Data(List<class_1799> items, int slots) implements class_5632 {
	}

	private static final Pattern NON_ALNUM = Pattern.compile("[^a-z0-9]");

	/**
	 * Example: "Kleiner Talisman-Rucksack" becomes "kleinertalismanrucksack". Null becomes "".
	 */
	private static String norm(String s) {
		// ß zaehlt wie ss, alles ausser a-z/0-9 faellt weg
		return s == null ? ""
				: NON_ALNUM.matcher(s.toLowerCase(Locale.ROOT).replace("ß", "ss")).replaceAll("");
	}

	/** Slotzahl aus der "Freigeschaltete Slots"-Zeile der Lore, sonst Default
	 *  nach Groesse. 0 = kein Rucksack/Filter. */
	private static int maxSlots(String name, String lore) {
		String n = norm(name);
		boolean match = n.contains("talismanrucksack") || n.contains("inventarfilter");
		if (!match) {
			return 0;
		}
		Matcher m = SLOTS.matcher(lore);
		// A total too large for an int throws, and the size default is used instead.
		if (m.find()) {
			try {
				// Gesamtzahl der Slots, begrenzt auf 1..9
				return Math.max(1, Math.min(9, Integer.parseInt(m.group(2))));
			} catch (NumberFormatException ignored) {
			}
		}
		// ohne "Freigeschaltete Slots"-Zeile: klein 3, sonst 5
		return n.startsWith("klein") ? 3 : 5;
	}

	/** Cache-Statistik. */
	public static String stats() {
		return "SlotTooltip=" + CACHE.size();
	}

	// Hover-Cache pro Name+Lore+custom_data: einmal rechnen und merken.
	private static final Map<String, Optional<class_5632>> CACHE = new ConcurrentHashMap<>();
	/** Namens-Index ueber die Item-DB. */
	private static volatile Map<String, class_1799> index = null;
	private static volatile long indexAt = 0;
	/** Identity-Memo pro custom_data- bzw. Lore-Instanz (keine Lore-String-Konkatenation
	 *  auf dem Render-Pfad). */
	private static final IdentityHashMap<Object, Object[]> IDMEMO = new IdentityHashMap<>();
	/** Eine Berechnung war noch nicht entscheidungsreif (Index-Build laeuft)
	 *  -> NICHT cachen, beim naechsten Aufruf neu rechnen. */
	private static volatile boolean incomplete = false;

	/**
	 * This is a two-level cache. The first level is an identity memo keyed on the custom_data
	 * instance, or the lore instance if there is none. The second is the string-keyed CACHE. Empty
	 * stacks, stacks without lore and any exception give Optional.empty().
	 */
	public static Optional<class_5632> forStack(class_1799 st) {
		try {
			if (st.method_7960() || !st.method_57826(class_9334.field_49632)) {
				return Optional.empty();
			}
			class_9290 lore = st.method_58694(class_9334.field_49632);
			class_9279 kcd = st.method_58694(class_9334.field_49628);
			Object mk = (kcd != null) ? kcd : lore;
			Object[] m;
			synchronized (IDMEMO) {
				m = IDMEMO.get(mk);
			}
			// A hit requires the very same lore, custom_data and item instances. A new component
			// instance misses even if its content is equal.
			if (m != null && m[0] == lore && m[1] == kcd && m[3] == st.method_7909()) {
				@SuppressWarnings("unchecked")
				Optional<class_5632> cached = (Optional<class_5632>) m[2];
				return cached;
			}
			// The flag is reset before computing; lookup sets it while the name index is still
			// missing.
			incomplete = false;
			Optional<class_5632> res = computeFor(st, lore, kcd);
			// unvollstaendige Entscheidung (Index noch nicht gebaut) NICHT cachen
			if (!incomplete) {
				synchronized (IDMEMO) {
					// Past 2048 entries the whole memo is dropped rather than evicted entry by
					// entry.
					if (IDMEMO.size() > 2048) {
						IDMEMO.clear(); // Groesse begrenzen
					}
					// The layout {lore, custom_data, result, item} must match the check in
					// forStack.
					IDMEMO.put(mk, new Object[] { lore, kcd, res, st.method_7909() });
				}
			}
			return res;
		} catch (Throwable t) {
			return Optional.empty();
		}
	}

	private static Optional<class_5632> computeFor(class_1799 st, class_9290 lore, class_9279 kcd) {
		// Schnelle Ja/Nein-Pruefung am Namen, erst danach den Lore-Text bauen
		String name = st.method_7964().getString();
		String n = norm(name);
		// This returns before building the key, so ordinary items cost only one name
		// normalisation.
		if (!n.contains("talismanrucksack") && !n.contains("inventarfilter")) {
			return Optional.empty();
		}
		// Cache-Key = Name+Lore+Filterdaten
		StringBuilder key = new StringBuilder(name).append('\n');
		for (class_2561 line : lore.comp_2400()) {
			key.append(line.getString()).append('\n');
		}
		if (kcd != null) {
			// Appending custom_data gives same-named stacks with different contents separate
			// entries.
			key.append(kcd.method_57461().toString());
		}
		String k = key.toString();
		Optional<class_5632> hit = CACHE.get(k);
		if (hit != null) {
			return hit;
		}
		Optional<class_5632> res = compute(st, name, lore);
		// unvollstaendige Entscheidung NICHT cachen (Index baut noch)
		if (!incomplete) {
			// Past 64 entries the whole string cache is cleared.
			if (CACHE.size() > 64) {
				CACHE.clear();
			}
			CACHE.put(k, res);
		}
		return res;
	}

	/** Der Namens-Index wird im Hintergrund gebaut, damit das Hovern nicht stockt. */
	private static volatile boolean indexBusy = false;

	/**
	 * Keys are normalised display names, and a later duplicate name overwrites an earlier one. On
	 * an error, the entries gathered so far are still returned.
	 */
	private static Map<String, class_1799> buildIndex() {
		Map<String, class_1799> idx = new HashMap<>();
		try {
			for (class_1799 st : ItemDb.reiList()) {
				idx.put(AhApi.normalize(st.method_7964().getString()), st);
			}
		} catch (Throwable ignored) {
		}
		return idx;
	}

	/**
	 * Returns null while the index is not built yet, and marks the current result as not
	 * cacheable.
	 */
	private static class_1799 lookup(String name) {
		long now = System.currentTimeMillis();
		Map<String, class_1799> idx = index;
		if (idx == null) {
			incomplete = true; // Index baut noch: diese Entscheidung nicht cachen
			if (!indexBusy) {
				// The flag is set before the thread starts, so later calls do not start another
				// build while this one runs.
				indexBusy = true;
				Thread th = new Thread(() -> {
					try {
						index = buildIndex();
						indexAt = System.currentTimeMillis();
					} finally {
						indexBusy = false;
					}
				}, "OPCore-SlotIndex");
				th.setDaemon(true);
				th.start();
			}
			return null;
		}
		// The index is refreshed after 5 minutes (300000 ms). indexAt is set up front so a slow
		// rebuild is not restarted on every call; the old index keeps serving meanwhile.
		if (now - indexAt > 300_000 && !indexBusy) {
			indexBusy = true; // Refresh im Hintergrund, alten Index weiter nutzen
			indexAt = now;
			Thread th = new Thread(() -> {
				try {
					index = buildIndex();
				} finally {
					indexBusy = false;
				}
			}, "OPCore-SlotIndex");
			th.setDaemon(true);
			th.start();
		}
		String want = AhApi.normalize(name);
		// zuerst exakter Name
		class_1799 exact = idx.get(want);
		if (exact != null) {
			return exact;
		}
		// Fallback nur bei Namen ab 4 Zeichen: Enthaltensein in beide Richtungen,
		// bevorzugt der kuerzeste passende Key
		String bestKey = null;
		// Containment matching only applies to names of 4 or more characters, so short names
		// cannot match many keys.
		if (want.length() >= 4) {
			for (String k : idx.keySet()) {
				if (k.length() >= 4 && (k.contains(want) || want.contains(k))
						&& (bestKey == null || k.length() < bestKey.length())) {
					bestKey = k;
				}
			}
		}
		if (bestKey == null && LOGGED.add("miss:" + want)) {
			Opcore.LOGGER.info("[OPCore] SlotTooltip: '{}' nicht in der Datenbank gefunden", name);
		}
		return bestKey == null ? null : idx.get(bestKey);
	}

	private static Optional<class_5632> compute(class_1799 st, String name, class_9290 lore) {
		try {
			StringBuilder lt = new StringBuilder();
			for (class_2561 line : lore.comp_2400()) {
				lt.append(line.getString()).append('\n');
			}
			String loreText = lt.toString();
			int slots = maxSlots(name, loreText);
			if (slots == 0) {
				return Optional.empty();
			}
			List<class_1799> items = new ArrayList<>();
			// 1) Inhalt direkt aus custom_data (IWInventoryFilterAbility.materials)
			class_9279 fcd = st.method_58694(class_9334.field_49628);
			if (fcd != null) {
				// Each material entry is a registry id, lowercased. An unknown id adds null so
				// that its slot shows "?" and keeps its position.
				class_2499 mats = fcd.method_57461().method_68568("IWInventoryFilterAbility").method_68569("materials");
				for (class_2520 t : mats) {
					String id = t.method_68658().orElse("").toLowerCase(Locale.ROOT);
					if (id.isEmpty()) {
						continue;
					}
					class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60656(id)).orElse(null);
					items.add(item == null ? null : new class_1799(item));
				}
			}
			// 2) Inhalt ueber die Bundle-Daten der Item-DB
			if (items.isEmpty()) {
				// The sources are tried in order, and each one is used only if the earlier ones
				// found nothing.
				items.addAll(ItemDb.bundleItems(st));
			}
			// 3) vanilla bundle_contents
			class_9288 cc = st.method_58694(class_9334.field_49622);
			if (items.isEmpty() && cc != null) {
				for (class_1799 i : cc.method_59715()) {
					items.add(i);
				}
			}
			// 4) Fallback: "Inhalt:"-Lore-Zeilen ("- Name") ueber den Namens-Index aufloesen
			if (items.isEmpty()) {
				// The section starts after the "Inhalt:" line. Lines starting with "-" or an en
				// dash are entries, other text lines are skipped, and the first empty line ends
				// the section. For example, "- Stein" becomes "Stein".
				boolean in = false;
				for (class_2561 line : lore.comp_2400()) {
					String trimmed = line.getString().trim();
					if (trimmed.equalsIgnoreCase("Inhalt:")) {
						in = true;
						continue;
					}
					if (!in) {
						continue;
					}
					if (!trimmed.startsWith("-") && !trimmed.startsWith("\u2013")) {
						if (trimmed.isEmpty()) {
							break;
						}
						continue;
					}
					String itemName = trimmed.substring(1).trim();
					if (itemName.isEmpty()) {
						continue;
					}
					class_1799 found = lookup(itemName);
					items.add(found); // null = nicht gefunden
				}
			}
			// ohne Inhalt kein Dropdown
			if (items.isEmpty()) {
				// einmal loggen, WARUM kein Inhalt erkannt wurde
				if (LOGGED.add(norm(name))) {
					class_9279 cd = st.method_58694(class_9334.field_49628);
					Opcore.LOGGER.info(
							"[OPCore] SlotTooltip: kein Inhalt erkannt bei '{}': Komponenten={} custom_data={}",
							name, st.method_57353().method_57831(), cd == null ? "-" : cd.method_57461().toString());
				}
				return Optional.empty();
			}
			// Rucksack-Daten einmalig loggen
			if (norm(name).contains("rucksack") && LOGGED.add("bundle:" + norm(name))) {
				class_9279 bcd = st.method_58694(class_9334.field_49628);
				Opcore.LOGGER.info("[OPCore] SlotTooltip: Rucksack-Daten von '{}': {}", name,
						bcd == null ? "-" : bcd.method_57461().toString());
			}
			// nie mehr anzeigen als Slots vorhanden sind
			if (items.size() > slots) {
				// Copied rather than kept as a subList view. For example, 7 items with 5 slots
				// keep the first 5.
				items = new ArrayList<>(items.subList(0, slots));
			}
			return Optional.of(new Data(items, slots));
		} catch (Throwable t) {
			return Optional.empty();
		}
	}

	/** Der Zusatz-TooltipComponent selbst: eine Reihe Mini-Slots. */
	@Environment(EnvType.CLIENT)
	public static final class Component implements class_5684 {
		/** Slotgroesse 18: 1px Rahmen + 16er Item-Raster. */
		private static final int SLOT = 18;
		private final Data data;

		public Component(Data data) {
			this.data = data;
		}

		@Override
		public int method_32661(class_327 font) {
			// The height is 22: 2 px gap above plus the 18 px slot plus 2 px below.
			return SLOT + 4;
		}

		@Override
		public int method_32664(class_327 font) {
			// For example, 5 slots give a width of 90.
			return data.slots() * SLOT;
		}

		@Override
		public void method_32666(class_327 font, int x, int y, int width, int height, class_332 g) {
			for (int i = 0; i < data.slots(); i++) {
				int sx = x + i * SLOT, sy = y + 2;
				g.method_25294(sx, sy, sx + SLOT, sy + SLOT, 0xFF8B8B8B);
				g.method_25294(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF373737);
				// Slots beyond the item list are drawn empty.
				if (i < data.items().size()) {
					class_1799 st = data.items().get(i);
					if (st == null) {
						g.method_51433(font, "?", sx + 6, sy + 5, 0xFFAAAAAA, false); // Item nicht gefunden
					} else if (!st.method_7960()) {
						String url = "";
						class_9279 cd = st.method_58694(class_9334.field_49628);
						if (cd != null) {
							url = cd.method_57461().method_68564("opcore_icon", "");
						}
						// With no opcore_icon URL, or no icon returned, the item itself is
						// rendered.
						IconCache.Icon icon = url.isEmpty() ? null : IconCache.get(url);
						if (icon != null) {
							IconCache.draw(g, icon, sx + 1, sy + 1); // Icon aus dem Icon-Cache
						} else {
							g.method_51427(st, sx + 1, sy + 1);
						}
					}
				}
			}
		}
	}
}
