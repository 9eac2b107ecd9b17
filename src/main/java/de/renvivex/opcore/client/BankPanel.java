/*
 * Keeps a per-account bank history on the client. While a screen whose title contains "Kontoausz"
 * is rendered, read parses each leading slot's name and lore into entries. merge folds those
 * entries into the list for the detected account, and the Data object is written asynchronously to
 * opcore-bank.json whenever something changed. The account name comes from detect or from left
 * clicks on "Konto Übersicht" and "Konto Info" screens, and storage keys pair it with the local
 * player name. A button drawn by render opens BankScreen through the click filter installed by
 * register.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.OpcoreTooltip;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class BankPanel {

	/**
	 * One booking. sort is the date as yyyyMMdd followed by HH:mm, so string order matches time
	 * order. amount is negative when the item name carried a minus sign.
	 */
	@Environment(EnvType.CLIENT)
	public record Entry(String day, String time, String sort, String desc, String extra, double amount) {
	}

	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-bank.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Cap per storage key; merge trims the entries with the lowest sort, the oldest, beyond it.
	 */
	private static final int MAX_STORED = 5000;

	@Environment(EnvType.CLIENT)
	private static final class Rec {
		String day, time, sort, desc, extra;
		double amount;
		/**
		 * Number of identical bookings (same sort, amount and description) folded into this
		 * record; all() expands them again.
		 */
		int n = 1;
	}

	@Environment(EnvType.CLIENT)
	private static final class Data {
		/**
		 * Keyed by keyFor output, so one file holds every player and account.
		 */
		Map<String, List<Rec>> byPlayer = new HashMap<>();
		Map<String, Boolean> complete = new HashMap<>();
	}

	private static Data data = new Data();
	/**
	 * Set before reading, so a missing or unreadable file is not retried later.
	 */
	private static boolean loaded = false;
	public static final String LEGACY = "Alt (gemischt)";

	private BankPanel() {
	}

	public static List<Entry> all() {
		load();
		List<Entry> out = new ArrayList<>();
		for (Rec r : list(account()))
			for (int i = 0; i < r.n; i++)
				out.add(new Entry(r.day, r.time, r.sort, r.desc, r.extra == null ? "" : r.extra, r.amount));
		return out;
	}

	public static boolean isComplete() {
		load();
		return Boolean.TRUE.equals(data.complete.get(keyFor(detected)));
	}

	public static void markComplete() {
		load();
		data.complete.put(keyFor(detected), true);
		FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
	}

	public static void clear() {
		load();
		data.complete.remove(keyFor(account()));
		list(account()).clear();
		FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
	}

	/**
	 * Parsed data replaces the empty default only if byPlayer is present. A null complete map is
	 * replaced so later get and put calls work. On any read error the file is backed up and data
	 * keeps its current contents.
	 */
	private static void load() {
		if (loaded)
			return;
		loaded = true;
		if (!Files.exists(FILE))
			return;
		try (Reader r = Files.newBufferedReader(FILE)) {
			Data d = GSON.fromJson(r, Data.class);
			if (d != null && d.byPlayer != null) {
				if (d.complete == null)
					d.complete = new HashMap<>();
				data = d;
			}
		} catch (Exception e) {
			FileUtil.backupBroken(FILE);
			Opcore.LOGGER.warn("[OPCore] Bankdaten nicht lesbar: {}", e.toString());
		}
	}

	private static String player() {
		return class_310.method_1551().method_1548().method_1676();
	}

	/**
	 * Placeholder until an account is detected; pages merged before detection are stored under
	 * this name.
	 */
	private static String detected = "Unbekannt";
	/**
	 * null means the view follows the detected account.
	 */
	private static String viewing = null;
	/**
	 * Counts click diagnostics so only the first 30 are logged; it is never reset.
	 */
	private static int acctDumped = 0;

	// The legacy bucket is stored under the bare player name, all others as "player/account".
	private static String keyFor(String acct) {
		return LEGACY.equals(acct) ? player() : player() + "/" + acct;
	}

	/**
	 * computeIfAbsent stores an empty list for an unknown key, so merely looking up an account
	 * adds it to the map and to the next saved file.
	 */
	private static List<Rec> list(String acct) {
		return data.byPlayer.computeIfAbsent(keyFor(acct), k -> new ArrayList<>());
	}

	private static List<Rec> mine() {
		return list(detected);
	}

	public static String account() {
		return viewing != null ? viewing : detected;
	}

	public static String detectedAccount() {
		return detected;
	}

	public static void setViewing(String acct) {
		viewing = acct;
	}

	/**
	 * Only the current player's keys are listed. The bare name becomes LEGACY and "player/x"
	 * becomes x, while empty lists are skipped. The detected account is added even with no
	 * records.
	 */
	public static List<String> accounts() {
		load();
		List<String> out = new ArrayList<>();
		String p = player();
		for (Map.Entry<String, List<Rec>> e : data.byPlayer.entrySet()) {
			String k = e.getKey();
			if (e.getValue().isEmpty())
				continue;
			if (k.equals(p))
				out.add(LEGACY);
			else if (k.startsWith(p + "/"))
				out.add(k.substring(p.length() + 1));
		}
		if (!out.contains(detected))
			out.add(detected);
		out.sort(String::compareToIgnoreCase);
		return out;
	}

	/**
	 * Case-insensitive line starting with konto, kontoname or name, then ":" or "»". Group 3 is
	 * the value without surrounding spaces, e.g. "Kontoname: Haupt " gives "Haupt".
	 */
	private static final Pattern ACCT = Pattern.compile("(?i)^\\s*(konto(name)?|name)\\s*[:»]\\s*(.+?)\\s*$");
	/**
	 * Clicked names containing any of these words are treated as navigation, never as account
	 * names.
	 */
	private static final Pattern SKIP = Pattern
			.compile("(?i)(profil|einstellung|zur[uü]ck|weiter|suche|geld auf der hand|schlie|auszug|auszüge)");

	public static class_1735 hovered;
	private static int btnX, btnY;

	/**
	 * Skips the last 36 slots, and a menu with 36 or fewer gives n = 0. The first lore line
	 * matching ACCT sets the account and ends the scan.
	 */
	static void detect(class_1703 menu) {
		int n = Math.max(0, menu.field_7761.size() - 36);
		for (int i = 0; i < n; i++) {
			class_1799 st = menu.field_7761.get(i).method_7677();
			if (st.method_7960())
				continue;
			String name = strip(st.method_7964().getString());
			if (name.isEmpty())
				continue;
			class_9290 lore = st.method_58694(class_9334.field_49632);
			if (lore == null)
				continue;
			for (class_2561 c : lore.comp_2400()) {
				String l = strip(c.getString());
				Matcher m = ACCT.matcher(l);
				if (m.find()) {
					setDetected(m.group(3));
					return;
				}
			}
		}
	}

	/**
	 * Ignoring unchanged names keeps the per-frame detect call from logging every frame.
	 */
	static void setDetected(String acct) {
		if (acct == null || acct.isBlank() || acct.equals(detected))
			return;
		detected = acct.trim();
		Diag.log("bank-acct", 20, "Konto erkannt: '" + detected + "'");
	}

	/**
	 * The diagnostic is logged before the SKIP filter. A lore ACCT match wins; only without one,
	 * and on a "Konto Übersicht" screen, does the item name itself become the account.
	 */
	private static void captureClick(class_465<?> containerScreen) {
		class_1735 s = hovered;
		if (s == null || s.method_7677().method_7960())
			return;
		class_1799 st = s.method_7677();
		String name = strip(st.method_7964().getString()).trim();
		StringBuilder lines = new StringBuilder();
		class_9290 lore = st.method_58694(class_9334.field_49632);
		if (lore != null)
			for (class_2561 c : lore.comp_2400())
				lines.append(" | ").append(strip(c.getString()));
		if (acctDumped++ < 30)
			Diag.log("bank-acct", 40,
					"Klick in '" + strip(containerScreen.method_25440().getString()) + "': '" + name + "'" + lines);
		if (name.isEmpty() || SKIP.matcher(name).find())
			return;
		if (lore != null)
			for (class_2561 c : lore.comp_2400()) {
				Matcher m = ACCT.matcher(strip(c.getString()));
				if (m.find()) {
					setDetected(m.group(3));
					return;
				}
			}
		if (strip(containerScreen.method_25440().getString()).contains("Konto Übersicht"))
			setDetected(name);
	}

	/**
	 * Called every frame with the same page, so it must change nothing when nothing is new; it
	 * returns how many bookings were added.
	 */
	static int merge(List<Entry> page) {
		Map<String, Integer> cnt = new HashMap<>();
		for (Entry e : page)
			cnt.merge(key(e), 1, Integer::sum);
		List<Rec> list = mine();
		Map<String, Rec> idx = new HashMap<>();
		for (Rec r : list)
			idx.put(key(r.sort, r.desc, r.amount), r);
		boolean changed = false;
		int added = 0;
		for (Entry e : page) {
			String k = key(e);
			Rec r = idx.get(k);
			if (r == null) {
				r = new Rec();
				r.day = e.day;
				r.time = e.time;
				r.sort = e.sort;
				r.desc = e.desc;
				r.extra = e.extra;
				r.amount = e.amount;
				// A new record takes the full page count at once. Two identical entries therefore
				// give one Rec with n = 2 and added = 1, because the second finds n already equal.
				r.n = cnt.get(k);
				list.add(r);
				idx.put(k, r);
				changed = true;
				added++;
				continue;
			}
			// An existing record only grows. extra is filled once if it was empty; otherwise n
			// rises to the page count and never falls. For example, stored n = 1 and the key shown
			// 3 times gives n = 3 and added = 2.
			if ((r.extra == null || r.extra.isEmpty()) && !e.extra.isEmpty()) {
				r.extra = e.extra;
				changed = true;
				added++;
			} else if (r.n < cnt.get(k)) {
				added += cnt.get(k) - r.n;
				r.n = cnt.get(k);
				changed = true;
			}
		}
		if (!changed)
			return 0;
		// Newest first, so the trim below drops the oldest records.
		list.sort(Comparator.comparing((Rec rec) -> rec.sort).reversed());
		while (list.size() > MAX_STORED)
			list.remove(list.size() - 1);
		FileUtil.writeAtomicAsync(FILE, GSON.toJson(data));
		Diag.log("bank-store", 20, "Bank gespeichert: " + list.size() + " Eintraege");
		return added;
	}

	private static String key(Entry e) {
		return key(e.sort, e.desc, e.amount);
	}

	/**
	 * sort already holds date and time, so day, time and extra stay out of the key.
	 */
	private static String key(String sort, String desc, double amt) {
		return sort + "|" + amt + "|" + desc;
	}

	private static int btnW = 120, btnH = 18;
	private static boolean btnVisible = false;

	/**
	 * After each container screen initialises, adds a click filter; returning false cancels the
	 * click.
	 */
	public static void register() {
		ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
			if (!(screen instanceof class_465<?> hs))
				return;
			ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> {
				String t = strip(hs.method_25440().getString());
				if (click.method_74245() == 0 && (t.contains("Konto Übersicht") || t.contains("Konto Info")))
					captureClick(hs);
				if (!btnVisible || !isBank(hs) || click.method_74245() != 0)
					return true;
				// comp_4798 is tested against the button's horizontal span and comp_4799 against
				// its vertical span; clicks outside pass through.
				if (click.comp_4798() < btnX || click.comp_4798() >= btnX + btnW || click.comp_4799() < btnY
						|| click.comp_4799() >= btnY + btnH)
					return true;
				// Returning false keeps the container from also handling this click.
				class_310.method_1551().method_1507(new BankScreen(hs));
				return false;
			});
		});
	}

	public static boolean isBank(class_437 s) {
		String t = strip(s.method_25440().getString());
		return t.contains("Kontoausz");
	}

	/**
	 * Removes every "§" with the character after it; null gives "".
	 */
	private static String strip(String s) {
		return s == null ? "" : s.replaceAll("§.", "");
	}

	// Accepts German number formats ("1.234,56") as well as plain thousands groups ("1.234").
	private static double parseAmount(String s) {
		// Traces: "-1.234,56" gives 1234.56 negated; "+1.234" gives 1234; "1.5" stays 1.5. "1,2,3"
		// becomes "1.2.3", fails to parse and returns NaN.
		Matcher m = AMOUNT.matcher(s);
		if (!m.find())
			return Double.NaN;
		String num = m.group(2);
		if (num.contains(","))
			num = num.replace(".", "").replace(',', '.');
		else if (num.matches("\\d{1,3}(\\.\\d{3})+"))
			num = num.replace(".", "");
		try {
			double v = Double.parseDouble(num);
			String sign = m.group(1);
			return sign == null || sign.equals("+") ? v : -v;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static List<Entry> read(class_1703 menu) {
		List<Entry> out = new ArrayList<>();
		class_2371<class_1735> slots = menu.field_7761;
		int n = Math.max(0, slots.size() - 36);
		int dumped = 0;
		for (int i = 0; i < n; i++) {
			class_1735 sl = slots.get(i);
			class_1799 st = sl.method_7677();
			if (st.method_7960())
				continue;
			String name = strip(st.method_7964().getString());
			List<String> lines = new ArrayList<>();
			class_9290 lore = st.method_58694(class_9334.field_49632);
			if (lore != null)
				for (class_2561 c : lore.comp_2400())
					lines.add(strip(c.getString()));
			// Only the first three date-bearing slots per call are dumped.
			if (dumped < 3 && DATE.matcher(String.join(" ", lines)).find()) {
				dumped++;
				Diag.log("bank-dump", 6, "Slot " + i + " Name='" + name + "' Lore=" + lines);
			}
			String date = null, time = null, sort = null, desc = "";
			List<String> rest = new ArrayList<>();
			for (String l : lines) {
				Matcher m = DATE.matcher(l);
				// Only the first dated line counts. sort reorders "dd.MM.yyyy HH:mm" into
				// "yyyyMMddHH:mm", and seconds are matched but dropped.
				if (date == null && m.find()) {
					date = m.group(1) + "." + m.group(2) + "." + m.group(3);
					time = m.group(4);
					sort = m.group(3) + m.group(2) + m.group(1) + m.group(4);
				}
				// The description is the text after the 13 characters of "Beschreibung:", and a
				// later such line overwrites an earlier one. Other non-blank lines without a date
				// are joined with " · " into extra.
				int b = l.indexOf("Beschreibung:");
				if (b >= 0) {
					desc = l.substring(b + 13).trim();
				} else if (!l.isBlank() && !DATE.matcher(l).find())
					rest.add(l.trim());
			}
			// Slots without a date or a parsable amount in the name are not bookings.
			if (date == null)
				continue;
			double amt = parseAmount(name);
			if (Double.isNaN(amt))
				continue;
			out.add(new Entry(date, time, sort, desc, String.join(" · ", rest), amt));
		}
		out.sort(Comparator.comparing(Entry::sort).reversed());
		return out;
	}

	private static final Pattern DATE = Pattern.compile("(\\d{2})\\.(\\d{2})\\.(\\d{4})\\s+(\\d{2}:\\d{2})(?::\\d{2})?");
	private static final Pattern AMOUNT = Pattern.compile("([+\\-\\u2212])?\\s*(\\d[\\d.,]*)");

	private static String signed(double v) {
		return (v > 0 ? "+" : v < 0 ? "-" : "") + OpcoreTooltip.money(Math.abs(v));
	}

	/**
	 * Runs every frame. btnVisible is reset first so the click filter ignores a button from an
	 * earlier screen. When bankWindowEnabled is set, no button is drawn and clicks pass through.
	 */
	public static void render(class_332 g, class_465<?> screen, int left, int top, int mx, int my) {
		btnVisible = false;
		if (!isBank(screen))
			return;
		load();
		detect(screen.method_17577());
		merge(read(screen.method_17577()));
		if (OpcoreConfig.bankWindowEnabled)
			return;
		class_327 font = class_310.method_1551().field_1772;
		// Places the button 6 px left of the container. If it would sit under x = 2 it moves
		// right; e.g. left = 100 gives -26, so btnX becomes 282.
		btnX = left - btnW - 6;
		if (btnX < 2)
			btnX = left + 176 + 6;
		btnY = top + 2;
		boolean hover = mx >= btnX && mx < btnX + btnW && my >= btnY && my < btnY + btnH;
		// The count is the number of stored records for the detected account, not the n-expanded
		// bookings.
		Ui.button(g, font, btnX, btnY, btnW, btnH, class_2561.method_43470("Übersicht (" + mine().size() + ")"),
				hover, true, false, true);
		btnVisible = true;
	}

	private static final int ROW_H = 10, MAX_ROWS = 16;
}
