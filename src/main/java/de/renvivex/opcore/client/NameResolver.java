/*
 * Maps player UUIDs, including Bedrock UUIDs that carry an XUID, to names in three steps: an
 * in-memory cache read once from a JSON file in the config directory, the connected server's
 * player list, and finally an asynchronous request to the Mojang session server or the GeyserMC
 * gamertag endpoint. Cache keys are always the UUID without dashes in lower case. Lookups never
 * block: get returns null while a request runs, and display turns that into a placeholder.
 * Failures are remembered for two minutes, and cache changes are batched into one delayed file
 * write.
 */
package de.renvivex.opcore.client;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

/** Löst UUIDs asynchron in Namen auf (mit Cache, der auf Disk gespeichert wird). */
@Environment(EnvType.CLIENT)
public final class NameResolver {

  private static final java.nio.file.Path FILE =
      net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir()
          .resolve("opcore-names.json");

  private static final com.google.gson.Gson GSON =
      new com.google.gson.GsonBuilder().setPrettyPrinting().create();

  /**
   * Returns true only while a recorded failure is at most 120 seconds old. An older entry is
   * removed so the next call retries: a failure at time t blocks lookups at t+60 s but not at
   * t+130 s.
   */
  private static boolean failed(String key) {
    Long t = FAILED.get(key);
    if (t == null) return false;
    if (System.currentTimeMillis() - t > 120_000L) { // nach 2 min erneut versuchen
      FAILED.remove(key);
      return false;
    }
    return true;
  }

  private NameResolver() {}

  private static final HttpClient HTTP =
      HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

  /**
   * These maps are written from HTTP completion callbacks and read by callers of get, hence the
   * concurrent maps.
   */
  private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
  /**
   * Holds the keys with a request in flight, which prevents duplicate requests per key and bounds
   * how many run at once.
   */
  private static final java.util.Set<String> PENDING =
      java.util.concurrent.ConcurrentHashMap.newKeySet();
  private static final Map<String, Long> FAILED = new ConcurrentHashMap<>();
  /**
   * Accepts 32 hex digits with optional dashes at the 8-4-4-4-12 positions; get returns any other
   * input unchanged as a name.
   */
  private static final Pattern UUID_RE =
      Pattern.compile("[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}");

  private static boolean loaded = false;

  /**
   * The flag is set before reading and the method is synchronized, so the file is read at most
   * once; a missing or unreadable file leaves the cache as it is.
   */
  private static synchronized void load() {
    if (loaded) return;
    loaded = true;
    if (!java.nio.file.Files.exists(FILE)) return;
    try (java.io.Reader r = java.nio.file.Files.newBufferedReader(FILE)) {
      java.util.Map<String, String> map =
          GSON.fromJson(r, new com.google.gson.reflect.TypeToken<java.util.Map<String, String>>() {}.getType());
      if (map != null) {
        CACHE.putAll(map);
        // Einträge mit der Null-UUID entfernen.
        CACHE.remove("00000000000000000000000000000000");
      }
    } catch (Exception ignored) {
    }
  }

  private static volatile boolean dirty = false;

  /**
   * The first call schedules one background task that waits three seconds, clears the flag and
   * writes a snapshot of the whole cache. Changes made during the wait land in that same write.
   */
  private static void save() {
    if (dirty) return;
    dirty = true;
    java.util.concurrent.CompletableFuture.runAsync(
        () -> {
          try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
          dirty = false;
          try {
            FileUtil.writeAtomic(FILE, GSON.toJson(new java.util.HashMap<>(CACHE)));
          } catch (Exception ignored) {
          }
        });
  }

  /** Speichert einen UUID→Name-Eintrag explizit. */
  public static void learn(String uuidOrXuid, String name) {
    // Rejects non-UUID keys, the zero UUID and blank names, and stores the key in the same
    // normalised form get uses.
    if (!isUuid(uuidOrXuid) || isZero(uuidOrXuid) || name == null || name.isBlank()) return;
    load();
    CACHE.put(uuidOrXuid.replace("-", "").toLowerCase(), name);
    save();
  }

  public static boolean isZero(String uuid) {
    if (uuid == null) return false;
    return uuid.replace("-", "").matches("0{32}");
  }

  private static boolean isUuid(String s) {
    return s != null && UUID_RE.matcher(s).matches();
  }

  /**
   * Liefert den bekannten Namen oder {@code null}. Prüft Cache und Spielerliste und stößt sonst
   * im Hintergrund die Online-Auflösung an.
   */
  public static String get(String uuidOrName) {
    if (uuidOrName == null || uuidOrName.isEmpty()) return null;
    if (!isUuid(uuidOrName)) return uuidOrName;
    if (isZero(uuidOrName)) return null;
    load();
    String key = uuidOrName.replace("-", "").toLowerCase();
    String cached = CACHE.get(key);
    if (cached != null) return cached;

    // Erst in der Spielerliste nachsehen.
    try {
      // The player list exists only while connected; any exception here falls through to the
      // online lookup.
      class_634 conn = class_310.method_1551().method_1562();
      if (conn != null) {
        class_640 info = conn.method_2871(UUID.fromString(dashed(key)));
        if (info != null) {
          String name = info.method_2966().name();
          CACHE.put(key, name);
          save();
          return name;
        }
      }
    } catch (Throwable ignored) {
    }

    if (failed(key)) return null;
    // Once four lookups are pending, other keys get null without a request and are tried on a
    // later call.
    if (PENDING.size() >= 4) return null; // Drossel für Online-Anfragen
    if (PENDING.add(key)) {
      boolean bedrock = isBedrock(key);
      String url =
          bedrock
              ? "https://api.geysermc.org/v2/xbox/gamertag/" + xuidOf(key)
              : "https://sessionserver.mojang.com/session/minecraft/profile/" + key;
      HttpRequest req =
          HttpRequest.newBuilder(URI.create(url))
              .header("User-Agent", "OPCore-Mod/1.0")
              .timeout(Duration.ofSeconds(10))
              .GET()
              .build();
      // The finally block removes the key from PENDING on every outcome, so a bad response becomes
      // a FAILED entry instead of blocking the key.
      HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
          .whenComplete(
              (res, err) -> {
                try {
                  if (err == null && res.statusCode() == 200) {
                    com.google.gson.JsonObject o =
                        com.google.gson.JsonParser.parseString(res.body()).getAsJsonObject();
                    String name =
                        bedrock
                            ? (o.has("gamertag") ? o.get("gamertag").getAsString()
                                : o.get("name").getAsString())
                            : o.get("name").getAsString();
                    CACHE.put(key, name);
                    save();
                  } else {
                    FAILED.put(key, System.currentTimeMillis());
                  }
                } catch (Throwable t) {
                  FAILED.put(key, System.currentTimeMillis());
                } finally {
                  PENDING.remove(key);
                }
              });
    }
    return null;
  }

  // Bedrock-UUIDs (Floodgate/Geyser): die oberen 8 Byte sind null, die unteren 8 Byte tragen
  // die XUID als Hex und sind nicht alle null (im Gegensatz zur Null-UUID).
  private static boolean isBedrock(String key) {
    // Example: sixteen zero digits followed by 000000000000000a count as Bedrock; thirty-two zeros
    // do not.
    if (key.length() != 32 || !key.startsWith("0000000000000000")) return false;
    return !key.substring(16).matches("0+");
  }

  private static String xuidOf(String key) {
    // Parses the lower 16 hex digits as an unsigned 64-bit value in decimal, so 000000000000000a
    // yields "10".
    return Long.toString(Long.parseUnsignedLong(key.substring(16), 16));
  }

  /** Für die Anzeige: wahrer Name oder dezente Platzhalter. */
  public static String display(String uuidOrName) {
    // After a recent failure this shows a Bedrock label or the first eight characters plus an
    // ellipsis. Otherwise the lookup is taken as pending.
    String n = get(uuidOrName);
    if (n != null) return n;
    String key = uuidOrName.replace("-", "");
    boolean fail = failed(key.toLowerCase());
    if (fail && isBedrock(key.toLowerCase())) return "Bedrock-Spieler";
    return fail ? uuidOrName.substring(0, Math.min(8, uuidOrName.length())) + "…" : "lädt…";
  }

  /**
   * Expects a 32-character dashless key and inserts dashes after offsets 8, 12, 16 and 20, the
   * form UUID.fromString parses.
   */
  private static String dashed(String k) {
    return k.substring(0, 8) + "-" + k.substring(8, 12) + "-" + k.substring(12, 16) + "-"
        + k.substring(16, 20) + "-" + k.substring(20);
  }
}
