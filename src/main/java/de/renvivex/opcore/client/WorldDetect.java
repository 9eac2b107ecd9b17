/*
 * Reads the current level's sidebar scoreboard and works out which kind of world it shows ("cb",
 * "farm", "nether" or "end") and which number. The result is stored with the level it was found
 * in. tick is meant to run repeatedly and rescans until something matches. A level gets at most 15
 * scan attempts, and the count restarts when the level object changes. kind() and index() return
 * the result only while that same level is still current, so after a world switch a stale result
 * is hidden until a new scan succeeds.
 */
package de.renvivex.opcore.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WorldDetect {

  /**
   * Every pattern is case-insensitive and allows an optional "-", ":" or space before the number;
   * CB accepts only 1 to 6, so "CityBuild-3" gives 3 but "cb 7" does not match.
   */
  private static final Pattern CB =
      Pattern.compile("(?i)(?:\\bcb|citybuild)\\s*[-: ]?\\s*([1-6])\\b");
  private static final Pattern FARM =
      Pattern.compile("(?i)farm(?:welt)?\\s*[-: ]?\\s*(\\d{1,2})\\b");
  private static final Pattern NETHER =
      Pattern.compile("(?i)nether(?:welt)?\\s*[-: ]?\\s*(\\d{1,2})\\b");
  private static final Pattern END =
      Pattern.compile("(?i)\\bend(?:welt)?\\s*[-: ]?\\s*(\\d{1,2})\\b");

  private static String kind = null;
  private static int index = 0;
  /**
   * Level in which kind and index were detected; the getters compare it by identity with the
   * current level.
   */
  private static net.minecraft.class_638 foundLevel = null;
  /**
   * Level the tries counter belongs to; a different level resets the counter.
   */
  private static net.minecraft.class_638 tryLevel = null;
  private static int tries = 0;

  private WorldDetect() {}

  public static String kind() {
    net.minecraft.class_310 c = net.minecraft.class_310.method_1551();
    return (foundLevel != null && foundLevel == c.field_1687) ? kind : null;
  }

  public static int index() {
    return kind() == null ? 0 : index;
  }

  public static void expect(String k, int i) {
    // Clearing tryLevel makes the next tick treat the level as new and restart its 15-attempt
    // count.
    tryLevel = null;
  }

  public static void tick(net.minecraft.class_310 c) {
    if (c.field_1687 == null || c.field_1724 == null) {
      tryLevel = null;
      return;
    }
    // A new level object (world change or rejoin) gets a fresh attempt budget.
    if (c.field_1687 != tryLevel) {
      tryLevel = c.field_1687;
      tries = 0;
    }
    // Once 15 attempts are used on this level, or it already has a result, nothing more is scanned
    // until the level changes.
    if (tries >= 15 || foundLevel == c.field_1687) return;
    // Scans only when method_75260 is a multiple of 20; for example 40 and 60 scan, while 41 to 59
    // return without using an attempt.
    if ((c.field_1687.method_75260() % 20) != 0) return;
    tries++;
    try {
      net.minecraft.class_269 sb = c.field_1687.method_8428();
      net.minecraft.class_266 side = sb.method_1189(net.minecraft.class_8646.field_45157);
      if (side == null) return;
      // Collects the objective's title, then each entry's name as decorated by its team, one per
      // line, so the patterns can match prefix or suffix text too.
      StringBuilder all = new StringBuilder(side.method_1114().getString()).append('\n');
      for (net.minecraft.class_9015 e : sb.method_1178()) {
        net.minecraft.class_268 team = sb.method_1164(e.method_5820());
        all.append(net.minecraft.class_268.method_1142(team,
            net.minecraft.class_2561.method_43470(e.method_5820())).getString()).append('\n');
      }
      String text = all.toString();
      String k = null;
      int n = 0;
      Matcher m;
      // Checks run in a fixed order and the first hit wins: text holding both "cb 2" and "farm 1"
      // yields cb 2.
      if ((m = CB.matcher(text)).find()) { k = "cb"; n = Integer.parseInt(m.group(1)); }
      else if ((m = FARM.matcher(text)).find()) { k = "farm"; n = Integer.parseInt(m.group(1)); }
      else if ((m = NETHER.matcher(text)).find()) { k = "nether"; n = Integer.parseInt(m.group(1)); }
      else if ((m = END.matcher(text)).find()) { k = "end"; n = Integer.parseInt(m.group(1)); }
      if (k != null) {
        kind = k;
        index = n;
        foundLevel = c.field_1687;
        Diag.log("world-found", 20, "Welt erkannt: " + k + " " + n);
        RtpMenu.onWorldDetected(k, n);
      } else {
        Diag.log("world-text", 4, "Welt: nichts erkannt in der Seitenleiste: "
            + text.replace('\n', '|'));
      }
    } catch (Throwable t) {
      // The attempt was already counted, so repeated failures also end after 15 tries.
      Diag.log("world-err", 3, "Welt-Erkennung fehlgeschlagen: " + t);
    }
  }
}
