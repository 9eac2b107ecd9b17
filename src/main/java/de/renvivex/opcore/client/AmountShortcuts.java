package de.renvivex.opcore.client;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_471;

/** Zahl-Kuerzel (14k, 1.5m, 1,2k, 500k, 2b) werden in bestimmten Befehlen und im
 *  Textfeld der Eingabe-GUI ausgeschrieben. Kuerzel case-egal; Nachkommastellen
 *  werden auf Cent gerundet. */
@Environment(EnvType.CLIENT)
public final class AmountShortcuts {
    /**
     * One number whose groups are separated by dots or commas, followed by exactly one suffix
     * letter. No sign and no inner spaces are allowed.
     */
    private static final Pattern SHORT =
        Pattern.compile("^(\\d+(?:[.,]\\d+)*)([kKmMbB])$");

    /** Befehle, in denen Kuerzel expandiert werden. */
    private static final Set<String> CMDS = Set.of("pay", "bank", "ah", "auktion", "bieten");

    private AmountShortcuts() {}

    public static void register() {
        ClientSendMessageEvents.MODIFY_COMMAND.register(AmountShortcuts::modifyCommand);
        ClientTickEvents.END_CLIENT_TICK.register(AmountShortcuts::tick);
    }

    /** 14k -> "14000", 1.5m -> "1500000", 10k -> "10000". Deutsches Dezimalkomma ok.
     *  Kein Kuerzel oder Ergebnis > 18 Zeichen -> null. */
    public static String expand(String text) {
        Matcher m = SHORT.matcher(text.trim());
        if (!m.matches()) return null;
        String num = m.group(1);
        try {
            if (num.contains(",")) {                          // Dezimalkomma: 1,5k
                // More than one comma is rejected. With a single comma, dots count as thousands
                // separators, so "1.234,5k" gives 1234500.
                if (num.indexOf(',') != num.lastIndexOf(',')) return null;
                num = num.replace(".", "").replace(',', '.');
            } else if (num.matches("\\d{1,3}(\\.\\d{3}){2,}")) {
                num = num.replace(".", "");                   // Tausenderpunkte: 1.500.000k
            } else if (num.indexOf('.') != num.lastIndexOf('.')) {
                return null;                                  // mehrere Punkte ohne Tausendermuster
            }
            BigDecimal mult = switch (Character.toLowerCase(m.group(2).charAt(0))) {
                case 'k' -> BigDecimal.valueOf(1_000L);
                case 'm' -> BigDecimal.valueOf(1_000_000L);
                // The pattern allows only k, m and b, so this case is always b.
                default  -> BigDecimal.valueOf(1_000_000_000L);
            };
            // Auf Cent runden; ganze Betraege gehen ohne Nachkommastellen raus.
            BigDecimal v = new BigDecimal(num).multiply(mult)
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            if (v.scale() < 0) v = v.setScale(0);
            String out = v.toPlainString();
            // A longer result yields null, and the text stays as typed.
            return out.length() > 18 ? null : out;
        } catch (Exception e) { return null; }
    }

    /** Ersetzt Kuerzel in den Argumenten der Befehle aus CMDS. */
    private static String modifyCommand(String command) {
        if (!OpcoreConfig.amountShortcutsEnabled) return command;
        // The -1 limit keeps trailing empty parts, so joining restores the original spacing.
        String[] parts = command.split(" ", -1);
        if (parts.length < 2) return command;
        if (!CMDS.contains(parts[0].toLowerCase(Locale.ROOT))) return command;
        // Argumente ab Index 1, bei /pay erst ab 2
        int from = parts[0].equalsIgnoreCase("pay") ? 2 : 1;
        boolean changed = false;
        for (int i = from; i < parts.length; i++) {
            String e = expand(parts[i]);
            if (e != null) { parts[i] = e; changed = true; }
        }
        return changed ? String.join(" ", parts) : command;
    }

    // ===== GUI-Textfelder =====

    private static Field boxField;
    private static boolean boxSearched;

    /** Sucht das Textfeld der GUI einmalig per Reflection, unabhaengig vom Feldnamen. */
    private static class_342 box(class_437 s) {
        try {
            // The flag is set before searching, so a failed search is never repeated. The first
            // field assignable to class_342 is used.
            if (!boxSearched) {
                boxSearched = true;
                for (Field f : class_471.class.getDeclaredFields())
                    if (class_342.class.isAssignableFrom(f.getType())) { f.setAccessible(true); boxField = f; break; }
            }
            return boxField == null ? null : (class_342) boxField.get(s);
        } catch (Throwable t) { return null; }
    }

    /**
     * This runs every client tick. Once the box text is a valid shortcut it is replaced, so "14k"
     * turns into "14000" on the next tick.
     */
    private static void tick(class_310 mc) {
        if (!OpcoreConfig.amountShortcutsEnabled) return;
        class_437 s = mc.field_1755;
        if (!(s instanceof class_471)) return;
        String title = s.method_25440().getString().toLowerCase(Locale.ROOT);
        // Uebersetzbare Titel auslassen.
        if (s.method_25440().method_10851() instanceof class_2588) return;
        if (title.contains("suche")) return;                  // Such-GUIs auslassen
        class_342 b = box(s);
        if (b == null) return;
        String e = expand(b.method_1882());
        if (e != null) b.method_1852(e);
    }
}
