package de.renvivex.opcore.client;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Navigation für untergeordnete Bildschirme. */
@Environment(EnvType.CLIENT)
public final class Nav {

  public static final int WIDTH = 56;

  private Nav() {}

  /**
   * Fügt im Topbar zwei Buttons (Einstellungen / Spiel) hinzu – rechts ausgerichtet im
   * Fensterrahmen. {@code beforeLeave} läuft vor dem Speichern der Konfiguration und dem Wechsel.
   */
  public static void add(
      Consumer<class_4185> adder,
      int px,
      int py,
      int pw,
      Runnable beforeLeave) {
    // Example with px = 0 and pw = 300: "X" spans 276–294 and "Menü" spans 240–272, with a 4 px
    // gap and a 6 px right margin.
    int y = py + 5;
    class_4185 menu =
        class_4185.method_46430(
                class_2561.method_43470("Menü"),
                b -> {
                  leave(beforeLeave);
                  toSettings();
                })
            .method_46434(px + pw - 6 - 18 - 4 - 32, y, 32, 16)
            .method_46436(
                class_7919.method_47407(
                    class_2561.method_43470(
                        "Direkt zu den OPCore-Einstellungen")))
            .method_46431();
    class_4185 game =
        class_4185.method_46430(
                class_2561.method_43470("X"),
                b -> {
                  leave(beforeLeave);
                  toGame();
                })
            .method_46434(px + pw - 6 - 18, y, 18, 16)
            .method_46436(
                class_7919.method_47407(
                    class_2561.method_43470(
                        "Alles schließen und zurück ins Spiel")))
            .method_46431();
    adder.accept(menu);
    adder.accept(game);
  }

  private static void leave(Runnable beforeLeave) {
    // Runs before saving so that changes made by the screen end up in the saved config.
    if (beforeLeave != null) beforeLeave.run();
    OpcoreConfig.save();
  }

  /** Springt zurück zu den Einstellungen (bestehender Bildschirm, sonst ein neuer). */
  public static void toSettings() {
    class_310 mc = class_310.method_1551();
    class_437 current = OpcoreSettingsScreen.current;
    // Reuses the existing settings screen to keep its state. A new one is created with a null
    // parent only if none exists.
    mc.method_1507(current != null ? current : new OpcoreSettingsScreen(null));
  }

  /** Beendet die Bedienoberfläche und kehrt ins Spiel zurück. */
  public static void toGame() {
    // Cleared so that the next `toSettings` builds a fresh settings screen.
    OpcoreSettingsScreen.current = null;
    class_310.method_1551().method_1507(null);
  }
}
