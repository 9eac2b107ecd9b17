package de.renvivex.opcore.client;

import de.renvivex.opcore.KeyResolver;
import de.renvivex.opcore.OpcoreTooltip;
import de.renvivex.opcore.PriceCache;

import java.util.Comparator;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Der "Was ist davon wert?"-Betrag fuer Behaelter: Summen fuer Kiste, Fass,
 * Shulker und Inventar sowie eine Tooltip-Zeile mit dem Wert eines
 * Shulker-Inhalts. Steckt in einem Behaelter wieder ein Behaelter, wird dessen
 * Inhalt begrenzt tief mitgezaehlt.
 */
@Environment(EnvType.CLIENT)
public final class ContainerValue {

    /** Mindestzahl an Verkaeufen, ab der der 30-Tage-Durchschnitt zaehlt. */
    private static final int MIN_SALES = 5;

    @Environment(EnvType.CLIENT)
    public enum Type {
        CHEST("Kisten-Wert"),
        SHULKER("Shulker-Wert"),
        BARREL("Fässer-Wert"),
        INVENTORY("Inventar-Wert");
        public final String title;
        Type(String title) { this.title = title; }
    }

    private ContainerValue() {}

    /** Art des Fensters (null = keine) */
    public static Type typeOf(class_465<?> screen) {
        var menu = screen.method_17577();
        // The inventory check comes first, whatever the menu type.
        if (screen instanceof class_490) return Type.INVENTORY;
        // Shulker menus count regardless of title, while chests and barrels need one of the listed
        // title keys. An ender chest gets no type here.
        if (menu instanceof net.minecraft.class_1733) return Type.SHULKER;
        if (menu instanceof class_1707
                && screen.method_25440().method_10851()
                instanceof class_2588 t) {
            String k = t.method_11022();
            if (k.equals("container.chest") || k.equals("container.chestDouble")) return Type.CHEST;
            if (k.equals("container.barrel")) return Type.BARREL;
        }
        return null;
    }

    /** Ist die Anzeige fuer diese Art eingeschaltet? */
    public static boolean enabled(Type t) {
        // A switch on a null enum throws NullPointerException, so the null from typeOf must be
        // checked before calling.
        return switch (t) {
            case CHEST -> OpcoreConfig.chestValueEnabled;
            case SHULKER -> OpcoreConfig.shulkerValueEnabled;
            case BARREL -> OpcoreConfig.barrelValueEnabled;
            case INVENTORY -> OpcoreConfig.inventoryValueEnabled;
        };
    }

    /** Stueckpreis eines Stapels (null = kein Preis): der Angebots-Durchschnitt
     *  mit genug Verkaeufen, sonst der Preis nach Material-Namen. */
    private static Double unit(class_1799 stack) {
        String key = KeyResolver.resolve(stack);
        // Angebots-Durchschnitt NUR mit genuegend Belegen (s. MIN_SALES)
        if (key != null) {
            var p = PriceCache.get(key);
            // The market average is accepted only with at least MIN_SALES sales; this path never
            // uses the sell price.
            if (p != null && p.avg30d() != null && p.sellCount() >= MIN_SALES) return p.avg30d();
        }
        // Preis nach Material-Namen, nur wenn der Stapel diese Komponente nicht traegt
        if (stack.method_58694(class_9334.field_49631) == null) {
            String vanilla = class_7923.field_41178.method_10221(stack.method_7909())
                    .method_12832().toUpperCase(Locale.ROOT);
            var p = PriceCache.get(vanilla);
            if (p != null) {
                // On this path a fixed sell price wins over the average.
                if (p.sell() != null) return p.sell();
                if (p.avg30d() != null && p.sellCount() >= MIN_SALES) return p.avg30d();
            }
        }
        return null;
    }

    /** Zaehlt die Gegenstaende ohne Preis */
    @Environment(EnvType.CLIENT)
    private static final class Acc {
        int unpriced = 0;
    }

    /** Inhalt eines Behaelter-Stapels als 27 Plaetze, null ohne Inhalt. */
    private static class_2371<class_1799> contentsOf(class_1799 stack) {
        class_9288 comp = stack.method_58694(class_9334.field_49622);
        if (comp == null) return null;
        // A fresh 27-slot list filled from the component. Places it does not fill stay empty.
        class_2371<class_1799> list = class_2371.method_10213(27, class_1799.field_8037);
        comp.method_57492(list);
        return list;
    }

    private static double value(class_1799 stack, Acc acc, int depth) {
        double sum = 0.0;
        Double u = unit(stack);
        // Price times count, e.g. 2.5 * 64 = 160.
        if (u != null) sum += u * stack.method_7947();
        boolean inside = false;
        // A slot item is depth 0, its contents depth 1 and their contents depth 2, which is not
        // opened further.
        if (depth < 2) {   // Container im Container, begrenzt tief
            var inner = contentsOf(stack);
            if (inner != null) for (class_1799 in : inner) {
                if (in.method_7960()) continue;
                inside = true;
                // A container stack adds both its own price and its contents.
                sum += value(in, acc, depth + 1);
            }
        }
        // "Ohne Preis" nur, wenn weder ein Preis noch ein Inhalt zaehlt
        if (u == null && !inside) acc.unpriced++;
        return sum;
    }

    @Environment(EnvType.CLIENT)
    public record Line(String name, int count, double value) {}
    @Environment(EnvType.CLIENT)
    public record Result(double total, int unpriced, java.util.List<Line> lines) {}

    private static class_1703 cachedMenu;
    private static long cachedAt;
    private static Result cached;

    /** Summe und Einzelzeilen des Fensters, pro Menue 300 ms gecacht. */
    public static Result get(class_465<?> screen) {
        long now = System.currentTimeMillis();
        var menu = screen.method_17577();
        // The cache is keyed by menu identity, so another window always recomputes. Changes within
        // 300 ms show up late.
        if (cached != null && cachedMenu == menu && now - cachedAt < 300) return cached;
        boolean inv = screen instanceof class_490;
        Acc acc = new Acc();
        double total = 0;
        // gleiche Anzeigenamen zusammenfassen: Anzahl und Wert
        java.util.Map<String, double[]> grouped = new java.util.LinkedHashMap<>();
        for (var slot : menu.field_7761) {
            // Inventar-Fenster: nur die eigenen Plaetze; sonst nur die des Behaelters
            boolean own = slot.field_7871 instanceof class_1661;
            // The inventory screen counts only player slots; all other screens count only
            // non-player slots.
            if (own != inv) continue;
            class_1799 st = slot.method_7677();
            if (st.method_7960()) continue;
            double v = value(st, acc, 0);
            total += v;
            // Grouped by display name: items with the same name merge, and renamed copies of one
            // item stay apart.
            double[] agg = grouped.computeIfAbsent(st.method_7964().getString(),
                    k -> new double[]{0, 0});
            agg[0] += st.method_7947();
            agg[1] += v;
        }
        java.util.List<Line> lines = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, double[]> e : grouped.entrySet())
            lines.add(new Line(e.getKey(), (int) e.getValue()[0], e.getValue()[1]));
        // Ohne Wert zuletzt, sonst nach Wert fallend, dann nach Name
        lines.sort(Comparator.comparing((Line l) -> l.value() <= 0)
                .thenComparing(Comparator.comparingDouble(Line::value).reversed())
                .thenComparing(l -> l.name().toLowerCase(Locale.ROOT)));
        cached = new Result(total, acc.unpriced, lines);
        cachedMenu = menu;
        cachedAt = now;
        return cached;
    }

    /** Tooltip-Zeile einer Shulker-Kiste mit dem Wert ihres Inhalts. */
    public static void registerTooltip() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            if (!OpcoreConfig.shulkerTooltipEnabled) return;
            if (!(stack.method_7909() instanceof class_1747 item)) return;
            // Only block items whose block is of this class get the line.
            if (!(item.method_7711() instanceof class_2480)) return;
            var inner = contentsOf(stack);
            if (inner == null) return;
            Acc acc = new Acc();
            double total = 0;
            boolean any = false;
            for (class_1799 in : inner) {
                if (in.method_7960()) continue;
                any = true;
                // Tiefe 1: verschachtelte Behaelter noch eine Ebene mitzaehlen
                total += value(in, acc, 1);
            }
            // An empty shulker gets no line.
            if (!any) return;
            class_2561 line = class_2561.method_43470("Inhaltswert: ")
                    .method_27695(class_124.field_1065, class_124.field_1067)
                    .method_10852(class_2561.method_43470(OpcoreTooltip.money(total))
                            .method_27692(class_124.field_1068));
            if (acc.unpriced > 0) {
                line = line.method_27661().method_10852(class_2561.method_43470(
                        " (+" + acc.unpriced + " ohne Preis)").method_27692(class_124.field_1063));
            }
            lines.add(line);
        });
    }
}
