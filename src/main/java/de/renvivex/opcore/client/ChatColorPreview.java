package de.renvivex.opcore.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * Global chat color preview: if an open screen has a text input that contains &amp;x codes,
 * the colored result is shown above it.<p>
 * Detection is universal: candidate screens are searched <i>reflectively</i> for input fields (an
 * object graph walk), so a mod's own chat UI is found no matter which class holds the field or
 * whether it is obfuscated. The preview only reads the text; the input itself is not changed.
 */
@Environment(EnvType.CLIENT)
public final class ChatColorPreview {

    private ChatColorPreview() {
    }

    /**
     * Chat UI found on an open screen: text fields (or text sources) plus a retry counter for detection.
     */
    @Environment(EnvType.CLIENT)
    private static final class Probe {
        // Text fields (vanilla EditBoxes or other objects with text)
        // Reading functions per entry (null = direct EditBox call, otherwise text provider method)
        final List<Object> boxes = new ArrayList<>();
        final List<Method> getters = new ArrayList<>();
        boolean chatLike; // some object in the screen's graph has "chat" in its class name
        int retry;
    }

    /**
     * Weak keys; entries are also dropped when their screen is removed, because a probe's inputs
     * can refer back to the screen.
     */
    private static final Map<class_437, Probe> PROBES = new WeakHashMap<>();

    /**
     * Chat candidate screen? The vanilla chat screen ({@link class_408}) always, own screens never.
     * Otherwise searching pays off if the class name looks like chat or LabyMod, or if it is no
     * vanilla screen at all.
     */
    private static boolean candidateScreen(class_437 sc) {
        if (sc instanceof class_408) return true;
        String n = sc.getClass().getName();
        // Screens of this mod are never searched.
        if (n.startsWith("de.renvivex.")) return false;
        String l = n.toLowerCase();
        if (l.contains("chat") || l.contains("laby")) return true;
        // Any screen outside the game's own packages is searched, in case it hosts a chat input.
        return !n.startsWith("net.minecraft."); // fallback: unknown external screen
    }

    /**
     * We don't browse into these classes (JDK internals, rendering, resources, networking):
     * too big and never holding a text field.
     */
    private static boolean skipClass(Class<?> k) {
        String n = k.getName();
        // Arrays of primitives and enums are skipped because they cannot hold a text field.
        return k.isPrimitive() || k.isEnum() || (k.isArray() && k.getComponentType().isPrimitive())
                || n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("sun.") || n.startsWith("jdk.")
                || n.startsWith("net.minecraft.client.Minecraft") || n.startsWith("net.minecraft.client.gui.Font")
                || n.startsWith("net.minecraft.client.renderer") || n.startsWith("net.minecraft.resources")
                || n.startsWith("com.mojang") || n.startsWith("org.lwjgl") || n.startsWith("io.netty");
    }

    /**
     * Method returning the current text of an input object: searched in the class and its superclasses,
     * no args, String/CharSequence back.
     */
    private static Method textGetter(Class<?> k) {
        // The names are tried in this order and the first match wins. The method must take no
        // arguments, and null is returned when none fits.
        for (String m : new String[]{"getText", "text", "getValue", "value", "getContent", "getInput"}) {
            // This walk up the superclasses is needed because getDeclaredMethod only sees methods
            // declared on that exact class.
            for (Class<?> c = k; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method me = c.getDeclaredMethod(m);
                    Class<?> r = me.getReturnType();
                    if (r == String.class || CharSequence.class.isAssignableFrom(r)) {
                        me.setAccessible(true);
                        return me;
                    }
                } catch (Throwable ignored) { /* Stufe nicht vorhanden */ }
            }
        }
        return null;
    }

    /**
     * Walks the screen's object graph breadth-first (depth up to 5, at most 600 objects) looking for
     * text fields, by type or by class name plus a text getter.
     */
    private static Probe probe(class_437 sc) {
        Probe p = new Probe();
        // Identity-based visited set: put returns null for objects not seen yet.
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<Object[]> q = new ArrayDeque<>(); // entries: [object, depth]
        // The queue is breadth-first, so inputs near the screen are found before deeply nested
        // ones.
        q.add(new Object[]{sc, 0});
        seen.put(sc, true);
        int count = 0;
        List<String> dump = new ArrayList<>();
        // At most 600 objects are visited per probe, however large the graph.
        while (!q.isEmpty() && count < 600) {
            Object[] entry = q.poll();
            Object obj = entry[0];
            int depth = (int) entry[1];
            count++;
            Class<?> k = obj.getClass();
            String ln = k.getName().toLowerCase();
            if (ln.contains("chat")) p.chatLike = true;
            // The dump is kept small: at most 60 entries, and only from depth 0 to 3.
            if (dump.size() < 60 && depth <= 3) dump.add(depth + ":" + k.getName());

            // Text field? Either a vanilla EditBox or a class whose name looks like a text input and
            // that offers a text getter.
            boolean field = obj instanceof class_342 || ln.contains("textfield") || ln.contains("textinput")
                    || ln.contains("editbox");
            // At most 8 inputs are kept. boxes and getters are always appended together, so index
            // i refers to the same input in both lists.
            if (field && p.boxes.size() < 8) {
                Method g = obj instanceof class_342 ? null : textGetter(k);
                if (obj instanceof class_342 || g != null) {
                    p.boxes.add(obj);
                    p.getters.add(g);
                }
            }

            // An object at depth 5 is still checked as an input but is not expanded further.
            if (depth >= 5) continue;
            // Descend into collections, maps and instance fields; collection/map-typed fields are
            // followed even when their type would otherwise be skipped.
            List<Object> next = new ArrayList<>();
            if (obj instanceof java.util.Collection<?> col) {
                int i = 0;
                for (Object e : col) {
                    // i++ > 24 stops at the 26th element, so at most 25 elements of each
                    // collection are followed.
                    if (i++ > 24) break;
                    next.add(e);
                }
            } else if (obj instanceof java.util.Map<?, ?> mp) {
                int i = 0;
                // For maps only the values are followed; the keys are ignored.
                for (Object e : mp.values()) {
                    if (i++ > 24) break;
                    next.add(e);
                }
            } else {
                if (skipClass(k)) continue; // no descent into vanilla/JDK internals
                for (Class<?> c = k; c != null && c != Object.class && !skipClass(c); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers())) continue;
                        // A field typed as a JDK collection or map is still followed, even though
                        // its type alone would be skipped.
                        if (skipClass(f.getType()) && !java.util.Collection.class.isAssignableFrom(f.getType())
                                && !java.util.Map.class.isAssignableFrom(f.getType())) continue;
                        try {
                            f.setAccessible(true);
                            Object v = f.get(obj);
                            if (v != null) next.add(v);
                        } catch (Throwable ignored) { /* Modul nicht geoeffnet etc. */ }
                    }
                }
            }
            for (Object v : next) {
                if (v instanceof String || v instanceof Number || v instanceof Boolean) continue;
                // Adding to seen before queueing means an object reached by several paths is
                // queued only once.
                if (seen.put(v, true) == null) q.add(new Object[]{v, depth + 1});
            }
        }
        // This is an effectively final copy of count, so the lambda can use it.
        int cnt = count;
        Diag.log("chat-preview-probe:" + sc.getClass().getName(), 4,
                () -> "Chat-Vorschau: " + sc.getClass().getName() + " durchsucht (" + cnt + " Objekte), Textfelder=" + p.boxes.stream().map(x -> x.getClass().getName()).toList() + ", chat-aehnlich=" + p.chatLike);
        Diag.log("chat-preview-dump:" + sc.getClass().getName(), 2, () -> "Chat-Vorschau Objektbaum: " + dump);
        return p;
    }

    /**
     * Any failure yields "", which hasCode rejects, so a broken input is simply ignored.
     */
    private static String textOf(Probe p, int i) {
        try {
            Object o = p.boxes.get(i);
            if (o instanceof class_342 eb) return eb.method_1882();
            Object v = p.getters.get(i).invoke(o);
            return v == null ? "" : v.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Runs once per screen open; the render hook is only added on candidate screens.
            Diag.log("screen-open", 40, () -> "Fenster geoeffnet: " + screen.getClass().getName() + " (Chat-Kandidat=" + candidateScreen(screen) + ")");
            if (!(screen instanceof class_408) && !candidateScreen(screen)) return;
            // A stale probe is dropped, so a screen that is initialised again gets searched
            // afresh.
            PROBES.remove(screen);
            ScreenEvents.afterRender(screen).register((sc, g, mx, my, delta) -> draw(sc, g));
            ScreenEvents.remove(screen).register(PROBES::remove);
        });
    }

    public static void draw(class_437 sc, class_332 g) {
        try {
            if (!OpcoreConfig.chatColorPreviewEnabled) return;
            Diag.log("chat-preview-hook", 3, () -> "Chat-Vorschau: Zeichenaufruf aus " + sc.getClass().getName());
            Probe p = PROBES.get(sc);
            if (p == null || p.boxes.isEmpty()) {
                // No probe yet: search immediately. Nothing found so far:
                // only retry every 40th frame.
                if (p == null || ++p.retry % 40 == 0) {
                    p = probe(sc);
                    PROBES.put(sc, p);
                }
            }
            // Other candidate screens show a preview only if their graph contains something
            // chat-like.
            if (!(sc instanceof class_408) && !p.chatLike) return;
            String text = "";
            class_342 found = null;
            // The first input containing a code is shown; any later inputs are not looked at.
            for (int i = 0; i < p.boxes.size(); i++) {
                String t = textOf(p, i);
                if (hasCode(t)) {
                    text = t;
                    if (p.boxes.get(i) instanceof class_342 eb) found = eb;
                    break;
                }
            }
            if (text.isEmpty()) return;
            class_2561 preview = parse(text);
            class_310 mc = class_310.method_1551();
            // Position above the vanilla EditBox; for reflectively found inputs near the
            // bottom left of the screen.
            int bx = found != null ? found.method_46426() : 2;
            // Reflectively found inputs have no known position, so fixed fallback coordinates are
            // used instead.
            int by = found != null ? found.method_46427() : sc.field_22790 - 14;
            int x = bx + 4, y = by - 14;
            Diag.log("chat-preview-draw", 5, "Chat-Vorschau gezeichnet: x=" + x + " y=" + y + " Text='" + text + "'");
            // The background is 8 px wider than the text and at least 60 px. For example, text 100
            // px wide gives a box 108 px wide.
            int boxWidth = mc.field_1772.method_27525(preview) + 8;
            g.method_25294(bx, y - 2, bx + Math.max(boxWidth, 60), y + 10, 0xFF101010);
            g.method_51439(mc.field_1772, preview, x, y, 0xFFFFFFFF, true);
        } catch (Throwable t) {
            Diag.log("chat-preview-err", 3, "Chat-Vorschau Fehler: " + t);
        }
    }

    private static boolean isCode(char c) {
        c = Character.toLowerCase(c);
        // The check ignores case. Accepted codes are 0-9, a-f, k-o and r.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'k' && c <= 'o') || c == 'r';
    }

    private static boolean hasCode(String t) {
        // A trailing '&' is never counted as a code, because a code character must follow it.
        for (int i = 0; i + 1 < t.length(); i++)
            if (t.charAt(i) == '&' && isCode(t.charAt(i + 1))) return true;
        return false;
    }

    private static class_124 fmt(char c) {
        c = Character.toLowerCase(c);
        for (class_124 f : class_124.values())
            if (f.method_36145() == c) return f;
        return null;
    }

    /**
     * &amp;x parser: builds parts with one cumulative style (&amp;r resets completely).
     */
    static class_2561 parse(String t) {
        // Example: "&lA&cB" gives "A" bold and "B" coloured but not bold.
        class_5250 out = class_2561.method_43473();
        class_2583 style = class_2583.field_24360;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '&' && i + 1 < t.length() && isCode(t.charAt(i + 1))) {
                // The collected text is flushed first, so it keeps the style that was active
                // before this code.
                if (cur.length() > 0) {
                    out.method_10852(class_2561.method_43470(cur.toString()).method_27696(style));
                    cur.setLength(0);
                }
                class_124 f = fmt(t.charAt(i + 1));
                if (f != null) {
                    if (f == class_124.field_1070) style = class_2583.field_24360; // reset
                    else if (f.method_543()) style = class_2583.field_24360.method_27706(f); // color drops other formatting
                    else style = style.method_27706(f);
                }
                // The code character is consumed even when fmt finds no match, so it never appears
                // in the preview.
                i++;
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) out.method_10852(class_2561.method_43470(cur.toString()).method_27696(style));
        return out;
    }
}
