package de.renvivex.opcore.client;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

/**
 * Ctrl+Klick auf einen Hotbar-Slot (Slots 0-8) sperrt ihn bzw. hebt die Sperre
 * wieder auf (kein Wegwerfen). Der Zustand wird in der Konfiguration gespeichert;
 * gesperrte Slots bekommen im Inventar ein kleines Schloss.
 */
@Environment(EnvType.CLIENT)
public final class SlotLock {
	public static volatile boolean ctrl = false;

	private SlotLock() {}
	/** Fenster-Handle fuer die Strg-Abfrage (GLFW direkt, in jedem Screen verlaesslich). */
	private static long handle = 0L;

	/**
	 * Reads the Ctrl state straight from GLFW. The window handle is looked up once by reflection,
	 * trying "method_4490" first and then "getWindow". Any failure returns false, so the click is then
	 * treated as a plain click.
	 */
	public static boolean ctrlDown() {
		try {
			if (handle == 0L) {
				Object window = class_310.method_1551().method_22683();
				Method m;
				try {
					m = window.getClass().getMethod("method_4490");
				} catch (NoSuchMethodException e) {
					m = window.getClass().getMethod("getWindow");
				}
				// The handle is cached here, so later calls skip reflection. A value of 0 means it
				// has not been resolved yet.
				handle = (long) m.invoke(window);
			}
			return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
					|| GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
		} catch (Throwable t) {
			return false;
		}
	}

	/** Hotbar-Slot 0-8, oder -1 fuer jeden anderen Slot. */
	public static int hotbarIndex(class_1735 slot) {
		class_310 mc = class_310.method_1551();
		// Nur Slots des eigenen Spieler-Inventars zaehlen
		if (slot == null || mc.field_1724 == null || slot.field_7871 != mc.field_1724.method_31548()) {
			return -1;
		}
		// Only indices 0 to 8 count as hotbar. For example, index 9 returns -1.
		int i = slot.method_34266();
		return i >= 0 && i < 9 ? i : -1;
	}

	public static boolean isLocked(int hotbarIndex) {
		// Negative indices (non-hotbar slots) are never locked, and the config is not consulted
		// for them.
		return hotbarIndex >= 0 && OpcoreConfig.lockedSlots.contains(hotbarIndex);
	}

	public static boolean isLocked(class_1735 slot) {
		return isLocked(hotbarIndex(slot));
	}

	/** Ctrl+Klick: toggelt die Sperre der Hotbar-Zelle, Zustand persistiert.
	 *  Rueckgabe: true = der Klick wurde behandelt.
	 */
	public static boolean onCtrlClick(class_1735 slot) {
		int i = hotbarIndex(slot);
		// Returning false leaves the config untouched and lets the caller handle the click
		// normally.
		if (i < 0) {
			Diag.log("slotlock-nohotbar", 6, "Slot sperren: Klick auf Nicht-Hotbar-Slot (Slot "
					+ (slot == null ? "null" : slot.field_7874 + ", Container "
							+ slot.field_7871.getClass().getSimpleName())
					+ "), nichts gesperrt");
			return false; // kein Hotbar-Slot
		}
		boolean now;
		if (OpcoreConfig.lockedSlots.contains(i)) {
			OpcoreConfig.lockedSlots.remove(i);
			now = false;
		} else {
			OpcoreConfig.lockedSlots.add(i);
			now = true;
		}
		// The config is saved on every toggle, so the lock survives a restart.
		OpcoreConfig.save();
		Diag.log("slotlock", 20,
				"Slot sperren: Hotbar-Slot " + (i + 1) + (now ? " gesperrt" : " entsperrt"));
		class_310 mc = class_310.method_1551();
		// Without a player, the toggle and save still happen; only the chat message is skipped.
		if (mc.field_1724 != null) {
			mc.field_1724.method_7353(class_2561.method_43470(now
					? "§b[OPCore] §fHotbar-Slot " + (i + 1) + " gesperrt (kein Wegwerfen)"
					: "§b[OPCore] §fHotbar-Slot " + (i + 1) + " entsperrt"), true);
		}
		return true;
	}

	/** Zeichnet ueber jedem gesperrten Slot des aktuellen Screens ein Schloss. */
	public static void render(class_332 g, class_465<?> screen, int left, int top, int mx, int my) {
		if (OpcoreConfig.lockedSlots.isEmpty()) {
			return;
		}
		class_310 mc = class_310.method_1551();
		// Locks are drawn only for the screen that is currently open.
		if (mc.field_1755 != screen) {
			return;
		}
		for (class_1735 s : screen.method_17577().field_7761) {
			if (!isLocked(s)) {
				continue;
			}
			// The 6x8 lock sits 10 px right of the slot origin and 2 px above it.
			lock(g, left + s.field_7873 + 10, top + s.field_7872 - 2); // jedes gesperrte Slot-Kaestchen
		}
	}

	/** Kleines Vorhaengeschloss oben rechts am Slot. */
	private static void lock(class_332 g, int x, int y) {
		// The shackle spans y..y+4 and the body y+3..y+8, so the lock is 6 px wide and 8 px high.
		final int dark = 0xFF000000;
		final int gold = 0xFFFFC83D;
		final int shade = 0xFFC8901A;
		final int steel = 0xFFD8DCE4;
		g.method_25294(x + 1, y, x + 5, y + 1, dark);
		g.method_25294(x, y + 1, x + 1, y + 4, dark);
		g.method_25294(x + 5, y + 1, x + 6, y + 4, dark);
		g.method_25294(x + 1, y + 1, x + 2, y + 4, steel);
		g.method_25294(x + 4, y + 1, x + 5, y + 4, steel);
		g.method_25294(x, y + 3, x + 6, y + 8, dark);
		g.method_25294(x + 1, y + 4, x + 5, y + 7, gold);
		g.method_25294(x + 1, y + 6, x + 5, y + 7, shade);
		g.method_25294(x + 2, y + 5, x + 4, y + 6, dark);
	}
}
