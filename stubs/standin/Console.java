// Stand-in for the game window, keyboard, mouse and server connection: one console line a command
// (see the README's list). Each command returns what it printed.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5894;
import net.minecraft.class_642;
import net.minecraft.class_8646;
import net.minecraft.class_9015;

public final class Console {

    private static int mouseX, mouseY;
    private static class_332 lastFrame;

    private Console() {}

    /** Runs every line of a script; '#' starts a comment. When the input ends, the client stops as when the player quits. */
    public static void run(Reader in, PrintStream out) throws IOException {
        BufferedReader r = new BufferedReader(in);
        String line;
        while ((line = r.readLine()) != null) {
            String res = exec(line);
            if (!res.isEmpty()) out.print(res);
            out.flush();
        }
        class_310.method_1551().stop();
    }

    /** Runs several lines and returns all they printed. */
    public static String script(String lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines.split("\n")) sb.append(exec(l));
        return sb.toString();
    }

    /** Runs one line on the client thread's terms: each command is followed by one frame. */
    public static synchronized String exec(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return "";
        StringBuilder out = new StringBuilder();
        String cmd = line.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        class_310 mc = class_310.method_1551();
        try {
            switch (cmd) {
                case "say" -> say(arg);
                case "chat" -> GameServer.chat(arg);
                case "actionbar" -> { if (mc.method_1562() != null) mc.method_1562().method_34076(new class_5894(class_2561.method_43470(arg))); }
                case "join" -> {
                    mc.connect(new class_642("Server", arg.isEmpty() ? "opsucht.net" : arg));
                    out.append("joined ").append(arg.isEmpty() ? "opsucht.net" : arg).append('\n');
                }
                case "leave" -> mc.disconnect();
                case "menu" -> GameServer.openMenu(arg);
                case "use" -> use(arg);
                case "open" -> openContainer(arg);
                case "close" -> { if (mc.field_1755 != null) mc.field_1755.method_25419(); }
                case "click" -> { int[] p = ints(arg); move(p[0], p[1]); click(p.length > 2 ? p[2] : 0); }
                case "press" -> { int[] p = ints(arg); move(p[0], p[1]); press(p.length > 2 ? p[2] : 0); }
                case "drag" -> { int[] p = ints(arg); drag(p[0], p[1], p.length > 2 ? p[2] : 0); }
                case "release" -> { int[] p = ints(arg); move(p[0], p[1]); release(p.length > 2 ? p[2] : 0); }
                // The horizontal amount is always 0 and nothing happens without a screen, unlike
                // the game's mouse handler, which passes the device's horizontal offset and
                // scrolls the hotbar when no screen is open.
                case "scroll" -> { int[] p = ints(arg); move(p[0], p[1]); if (mc.field_1755 != null && net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseScroll(mc.field_1755).invoker().allowMouseScroll(mc.field_1755, p[0], p[1], 0, p[2])) mc.field_1755.method_25401(p[0], p[1], 0, p[2]); }
                case "button" -> clickButton(arg, out);
                case "slot" -> clickSlot(arg, out);
                case "hover" -> { int[] p = ints(arg); move(p[0], p[1]); }
                case "hover-slot" -> { class_1735 s = slot(Integer.parseInt(arg.trim())); int[] o = origin(); move(o[0] + s.field_7873 + 8, o[1] + s.field_7872 + 8); }
                case "key" -> key(arg, true, true);
                case "hold" -> key(arg, true, false);
                case "unhold" -> key(arg, false, true);
                case "type" -> { for (char c : arg.toCharArray()) if (mc.field_1755 != null) mc.field_1755.method_25400(new class_11905(c, 0)); }
                case "tick" -> { int n = arg.isEmpty() ? 1 : Integer.parseInt(arg.trim()); for (int i = 0; i < n; i++) mc.method_1574(); }
                case "inv" -> { String[] p = arg.split(" ", 2); mc.field_1724.method_31548().method_5447(Integer.parseInt(p[0]), p.length > 1 ? Items.parse(p[1]) : class_1799.field_8037); }
                case "select" -> mc.field_1724.method_31548().method_61496(Integer.parseInt(arg.trim()));
                case "pos" -> { double[] d = doubles(arg); mc.field_1724.method_5814(d[0], d[1], d[2]); }
                case "sidebar" -> setSidebar(arg);
                case "clipboard" -> mc.field_1774.method_1455(arg);
                case "modmenu" -> mc.method_1507(Start.modMenuFactory.create(mc.field_1755));
                case "tooltip" -> { for (class_2561 l : tooltip(Items.parse(arg))) out.append("tooltip ").append(l.getString()).append('\n'); }
                case "menus" -> GameServer.load(java.nio.file.Path.of(arg.trim()));
                case "cfg" -> cfg(arg.trim(), out);
                case "print" -> print(arg.trim(), out);
                default -> out.append("? unbekannter Befehl: ").append(cmd).append('\n');
            }
        } catch (Exception e) {
            out.append("! ").append(e).append('\n');
        }
        mc.runTasks();
        // One frame follows each command here, while the game's loop renders frames continuously
        // whether or not any input arrives.
        lastFrame = mc.renderFrame(0f);
        return out.toString();
    }

    /** The player types a line into the chat: a command runs through the network handler's command path. */
    private static void say(String text) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) return;
        if (text.startsWith("/")) mc.method_1562().method_45730(text.substring(1));
        else mc.method_1562().method_45729(text);
    }

    /** use <uuid> <menu-id>: the player right-clicks a villager; unless a UseEntityCallback answers FAIL, the server opens the menu. */
    private static void use(String arg) {
        class_310 mc = class_310.method_1551();
        String[] p = arg.trim().split(" ");
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(mc.field_1724, mc.field_1687, class_1268.field_5808, new class_1646(UUID.fromString(p[0])), null);
        if (result != class_1269.field_5814) mc.send(() -> GameServer.openMenu(p[1]));
    }

    private static void openContainer(String arg) {
        // open <type> <title...> | items: <spec>; <spec>; ...  (items fill the slots from 0)
        String[] parts = arg.split("\\|", 2);
        String[] head = parts[0].trim().split(" ", 2);
        List<class_1799> items = new ArrayList<>();
        if (parts.length > 1) for (String s : parts[1].split(";")) items.add(s.trim().equals("-") ? class_1799.field_8037 : Items.parse(s));
        GameServer.open(head[0], head.length > 1 ? head[1] : "", items, null);
    }

    private static void move(int x, int y) {
        mouseX = x;
        mouseY = y;
        class_310 mc = class_310.method_1551();
        double scale = mc.method_22683().method_4495();
        // Only the cursor position is stored; the open screen gets no mouse-moved call, which the
        // game's mouse handler makes when the cursor moves.
        mc.field_1729.setPosition(x * scale, y * scale);
    }

    private static int mods() {
        int m = 0;
        if (class_310.HELD_KEYS.contains(340) || class_310.HELD_KEYS.contains(344)) m |= 1;
        if (class_310.HELD_KEYS.contains(341) || class_310.HELD_KEYS.contains(345)) m |= 2;
        if (class_310.HELD_KEYS.contains(342) || class_310.HELD_KEYS.contains(346)) m |= 4;
        return m;
    }

    private static class_11909 at(int button) {
        return new class_11909(mouseX, mouseY, new class_11910(button, mods()));
    }

    private static void press(int button) {
        class_310 mc = class_310.method_1551();
        // Without an open screen a press only marks the button held, unlike the game, where clicks
        // with no screen go to the key bindings; only the allow-event fires, not Fabric's before-
        // and after-click events; and the double-click flag passed below is always false, while
        // the game sets it for a quick second click of the same button.
        class_310.HELD_MOUSE_BUTTONS.add(button);
        // As Fabric's mouse hook: the screen's allow-events are asked first; false keeps the click from the screen.
        if (mc.field_1755 != null && net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseClick(mc.field_1755).invoker().allowMouseClick(mc.field_1755, at(button))) mc.field_1755.method_25402(at(button), false);
    }

    private static void release(int button) {
        class_310 mc = class_310.method_1551();
        class_310.HELD_MOUSE_BUTTONS.remove(button);
        // A release has the same limits as a press: no key bindings without a screen and no Fabric
        // before- or after-release events.
        if (mc.field_1755 != null && net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseRelease(mc.field_1755).invoker().allowMouseRelease(mc.field_1755, at(button))) mc.field_1755.method_25406(at(button));
    }

    private static void click(int button) {
        press(button);
        release(button);
    }

    private static void drag(int x, int y, int button) {
        class_310 mc = class_310.method_1551();
        int dx = x - mouseX, dy = y - mouseY;
        move(x, y);
        // The drag reaches the screen even when no button is held, unlike the game's mouse
        // handler, which sends drags only while a button is down.
        if (mc.field_1755 != null && net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseDrag(mc.field_1755).invoker().allowMouseDrag(mc.field_1755, at(button), dx, dy)) mc.field_1755.method_25403(at(button), dx, dy);
        mc.renderFrame(0f);
    }

    /** Clicks the first widget whose label is the text (exactly, else containing it). */
    private static void clickButton(String label, StringBuilder out) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 == null) throw new IllegalStateException("kein Fenster offen");
        class_339 hit = null;
        for (class_364 e : mc.field_1755.method_25396()) {
            if (e instanceof class_339 w && w.field_22764 && w.method_25369().getString().equals(label)) { hit = w; break; }
        }
        if (hit == null) for (class_364 e : mc.field_1755.method_25396()) {
            if (e instanceof class_339 w && w.field_22764 && w.method_25369().getString().contains(label)) { hit = w; break; }
        }
        if (hit == null) {
            out.append("! kein Button: ").append(label).append('\n');
            return;
        }
        move(hit.method_46426() + hit.method_25368() / 2, hit.method_46427() + hit.method_25364() / 2);
        click(0);
    }

    /** slot <n> [button]: a mouse click on the slot's square; with "shift"/"ctrl" held as given. */
    private static void clickSlot(String arg, StringBuilder out) {
        String[] p = arg.trim().split(" ");
        class_1735 s = slot(Integer.parseInt(p[0]));
        int[] o = origin();
        move(o[0] + s.field_7873 + 8, o[1] + s.field_7872 + 8);
        click(p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    private static class_1735 slot(int n) {
        class_310 mc = class_310.method_1551();
        if (!(mc.field_1755 instanceof class_465<?> hs)) throw new IllegalStateException("kein Container offen");
        return hs.method_17577().method_7611(n);
    }

    /** The open container screen's left and top. */
    private static int[] origin() {
        class_310 mc = class_310.method_1551();
        return new int[] {intField(mc.field_1755, "field_2776"), intField(mc.field_1755, "field_2800")};
    }

    static int intField(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.getInt(o);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(name);
    }

    /** key [ctrl+][shift+][alt+]NAME: press and release (or only one of them) on the screen or the key bindings. */
    private static void key(String spec, boolean down, boolean up) {
        class_310 mc = class_310.method_1551();
        String[] parts = spec.trim().split("\\+");
        int code = code(parts[parts.length - 1]);
        List<Integer> mods = new ArrayList<>();
        for (int i = 0; i < parts.length - 1; i++) mods.add(code(parts[i]));
        class_3675.class_306 key = class_3675.class_307.field_1668.method_1447(code);
        if (down) {
            // Modifiers are only marked held; neither the screen nor the bindings get a press
            // event for the modifier keys themselves, which the game would send for each key.
            class_310.HELD_KEYS.addAll(mods);
            class_310.HELD_KEYS.add(code);
            if (mc.field_1755 != null) mc.field_1755.method_25404(new class_11908(code, 0, mods()));
            else {
                class_304.method_1416(key, true);
                class_304.method_1420(key);
            }
            // A client tick runs after every press here, whereas in the game a key press does not
            // itself cause a tick.
            mc.method_1574();
        }
        if (up) {
            class_310.HELD_KEYS.remove(code);
            class_310.HELD_KEYS.removeAll(mods);
            // Releasing only clears the held state and the binding; the screen gets no
            // key-released call, which the game's keyboard handler passes to an open screen.
            class_304.method_1416(key, false);
        }
    }

    static int code(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return n.charAt(0);
        return switch (n) {
            case "SHIFT", "LSHIFT" -> 340;
            case "CTRL", "LCTRL" -> 341;
            case "ALT", "LALT" -> 342;
            case "ESC", "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "SPACE" -> 32;
            default -> n.startsWith("F") ? 289 + Integer.parseInt(n.substring(1)) : Integer.parseInt(n);
        };
    }

    /** The sidebar shows the given lines ("|" between lines), as the server's scoreboard does. */
    static void setSidebar(String lines) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_269 sb = mc.field_1687.method_8428();
        class_266 old = sb.method_1189(class_8646.field_45157);
        if (old != null) sb.method_1194(old);
        class_266 obj = sb.method_1168("sidebar", class_2561.method_43470("Server"));
        sb.method_1158(class_8646.field_45157, obj);
        String[] ls = lines.split("\\|");
        for (int i = 0; i < ls.length; i++) {
            // Servers name the entries with invisible colour codes and put the line in the team prefix.
            String holder = "\u00a7" + Integer.toHexString(i);
            class_268 team = sb.method_1164(holder) != null ? sb.method_1164(holder) : sb.method_1171("team" + i);
            team.method_1138(class_2561.method_43470(ls[i]));
            sb.method_1172(holder, team);
            sb.setScore(class_9015.method_55422(holder), obj, ls.length - i);
        }
    }

    /** cfg <field> [value]: prints an OpcoreConfig field, or sets it (as the settings screen would) and saves. */
    private static void cfg(String arg, StringBuilder out) throws Exception {
        String[] p = arg.split(" ", 2);
        Class<?> c = Class.forName("de.renvivex.opcore.client.OpcoreConfig", true, Console.class.getClassLoader());
        Field f = c.getField(p[0]);
        if (p.length > 1) {
            Class<?> t = f.getType();
            Object v = t == boolean.class ? Boolean.parseBoolean(p[1]) : t == int.class ? Integer.parseInt(p[1])
                    : t == long.class ? Long.parseLong(p[1]) : t == double.class ? Double.parseDouble(p[1])
                    : t == float.class ? Float.parseFloat(p[1]) : p[1];
            f.set(null, v);
            c.getMethod("save").invoke(null);
        }
        out.append("cfg ").append(p[0]).append(" = ").append(f.get(null)).append('\n');
    }

    private static List<class_2561> tooltip(class_1799 st) {
        return class_437.method_25408(class_310.method_1551(), st);
    }

    private static void print(String what, StringBuilder out) {
        class_310 mc = class_310.method_1551();
        switch (what) {
            case "screen" -> {
                class_437 s = mc.field_1755;
                out.append("screen ").append(s == null ? "-" : s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\"").append('\n');
                if (s == null) return;
                class_332 frame = mc.renderFrame(0f);
                for (class_332.Draw d : frame.draws) {
                    if ("text".equals(d.kind())) out.append("text ").append(d.x1()).append(',').append(d.y1()).append(" \"").append(d.text()).append("\"\n");
                    if ("tooltip".equals(d.kind())) out.append("tooltip ").append(d.text()).append('\n');
                    if ("texture".equals(d.kind())) out.append("texture ").append(d.x1()).append(',').append(d.y1()).append(' ').append(d.id()).append('\n');
                    if ("item".equals(d.kind())) out.append("item ").append(d.x1()).append(',').append(d.y1()).append(": ").append(Items.describe(d.stack())).append('\n');
                    if ("gradient".equals(d.kind())) out.append("gradient ").append(d.x1()).append(',').append(d.y1()).append(',').append(d.x2()).append(',').append(d.y2())
                            .append(' ').append(Integer.toHexString(d.color())).append(' ').append(Integer.toHexString(d.color2())).append('\n');
                }
                for (class_364 e : s.method_25396()) {
                    if (e instanceof class_339 w && w.field_22764) {
                        out.append("button ").append(w.method_46426()).append(',').append(w.method_46427()).append(',')
                                .append(w.method_25368()).append(',').append(w.method_25364()).append(" \"").append(w.method_25369().getString()).append("\"\n");
                    }
                }
                if (s instanceof class_465<?> hs) {
                    var slots = hs.method_17577().field_7761;
                    for (int i = 0; i < slots.size(); i++) {
                        class_1735 sl = slots.get(i);
                        if (sl.method_7681()) out.append("slot ").append(i).append(' ').append(sl.field_7873).append(',').append(sl.field_7872).append(": ").append(Items.describe(sl.method_7677())).append('\n');
                    }
                }
            }
            case "hud" -> {
                class_332 frame = mc.renderFrame(0f);
                for (class_332.Draw d : frame.draws) {
                    if ("text".equals(d.kind())) out.append("hud ").append(d.x1()).append(',').append(d.y1()).append(" \"").append(d.text()).append("\"\n");
                    if ("item".equals(d.kind())) out.append("hud item ").append(d.x1()).append(',').append(d.y1()).append(": ").append(Items.describe(d.stack())).append('\n');
                }
                if (mc.field_1705.getOverlayMessage() != null) out.append("actionbar \"").append(mc.field_1705.getOverlayMessage().getString()).append("\"\n");
            }
            case "chat" -> { for (class_2561 m : mc.field_1705.method_1743().getMessages()) out.append("chat ").append(m.getString()).append('\n'); }
            case "sent" -> { if (mc.method_1562() != null) for (Object o : mc.method_1562().getSent()) out.append("sent ").append(o).append('\n'); }
            case "inv" -> {
                if (mc.field_1724 == null) return;
                for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
                    class_1799 st = mc.field_1724.method_31548().method_5438(i);
                    if (!st.method_7960()) out.append("inv ").append(i).append(": ").append(Items.describe(st)).append('\n');
                }
            }
            case "rei" -> printRei(out);
            case "fills" -> {
                for (class_332.Draw d : mc.renderFrame(0f).draws)
                    if ("fill".equals(d.kind())) out.append("fill ").append(d.x1()).append(',').append(d.y1()).append(',').append(d.x2()).append(',').append(d.y2())
                            .append(' ').append(String.format("%08x", d.color())).append('\n');
            }
            default -> out.append("? print screen|hud|chat|sent|inv|rei|fills\n");
        }
    }

    /** REI's panel: overlay shown or hidden and its hide key, then each shown entry and the textures its renderer draws. */
    private static void printRei(StringBuilder out) {
        var key = me.shedaniel.rei.impl.client.ReiState.CONFIG.getHideKeybind();
        out.append("rei overlay ").append(me.shedaniel.rei.impl.client.ReiState.CONFIG.isOverlayVisible() ? "shown" : "hidden")
                .append(", hide key ").append(key.getKeyCode() == null ? "-" : (key.getModifier().hasControl() ? "ctrl+" : "") + key.getKeyCode().method_1444()).append('\n');
        for (me.shedaniel.rei.api.common.entry.EntryStack<?> e : me.shedaniel.rei.impl.client.ReiState.ENTRIES.getShownEntries()) {
            class_332 g = new class_332(16, 16);
            drawEntry(e, g);
            out.append("rei ").append(Items.describe((class_1799) e.getValue()));
            for (class_332.Draw d : g.draws) if (d.id() != null) out.append(" texture ").append(d.id());
            out.append('\n');
        }
    }

    private static <T> void drawEntry(me.shedaniel.rei.api.common.entry.EntryStack<T> e, class_332 g) {
        me.shedaniel.rei.impl.client.ReiState.RENDERERS.get(e).render(e, g, new me.shedaniel.math.Rectangle(0, 0, 16, 16), 0, 0, 0f);
    }

    private static int[] ints(String s) {
        String[] p = s.trim().split("[ ,]+");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) r[i] = (int) Math.round(Double.parseDouble(p[i]));
        return r;
    }

    private static double[] doubles(String s) {
        String[] p = s.trim().split("[ ,]+");
        double[] r = new double[p.length];
        for (int i = 0; i < p.length; i++) r[i] = Double.parseDouble(p[i]);
        return r;
    }
}
