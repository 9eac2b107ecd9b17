// Stand-in for Minecraft's class_1078 (TranslationStorage): only the members the mod uses.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A language backed by a key-to-translation map. */
public class class_1078 extends class_2477 {
    private final Map<String, String> translations;

    class_1078(Map<String, String> translations) {
        this.translations = translations;
    }

    /**
     * load: reads minecraft:lang/&lt;code&gt;.json for each code in order from the resource manager
     * (every resource of that id, later ones overriding); a missing file adds nothing.
     */
    public static class_1078 method_4675(class_3300 resourceManager, List<String> definitions, boolean rightToLeft) {
        Map<String, String> map = new HashMap<>();
        for (String code : definitions) {
            // Only the minecraft namespace is read, and rightToLeft is ignored. The real
            // TranslationStorage reads lang/<code>.json from every namespace and keeps the
            // right-to-left flag.
            for (class_3298 resource : resourceManager.method_14489(class_2960.method_60656("lang/" + code + ".json"))) {
                try (InputStream in = resource.method_14482()) {
                    read(in, map);
                } catch (IOException | RuntimeException e) {
                    // An unreadable file is skipped, as the game does.
                }
            }
        }
        return new class_1078(map);
    }

    @Override
    public String method_48307(String key) {
        return translations.getOrDefault(key, key);
    }

    @Override
    public boolean method_4678(String key) {
        return translations.containsKey(key);
    }
}
