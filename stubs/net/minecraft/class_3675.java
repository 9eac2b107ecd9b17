// Stand-in for Minecraft's class_3675 (InputUtil): only the members the mod uses.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    /** Every key made so far, by translation key. */
    private static final Map<String, class_306> KEYS = new ConcurrentHashMap<>();

    /** fromTranslationKey: "key.keyboard.r", "key.mouse.left" or "key.mouse.4"; throws for an unknown name. */
    public static class_306 method_15981(String translationKey) {
        for (class_307 type : class_307.values()) type.makeNamedKeys();
        class_306 known = KEYS.get(translationKey);
        if (known != null) return known;
        for (class_307 type : class_307.values()) {
            if (translationKey.startsWith(type.prefix + ".")) {
                int code = Integer.parseInt(translationKey.substring(type.prefix.length() + 1));
                return type.method_1447(type == class_307.field_1672 ? code - 1 : code);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + translationKey);
    }

    /** Type: the device a key belongs to. */
    public enum class_307 {
        /** KEYSYM */
        field_1668("key.keyboard"),
        /** SCANCODE */
        field_1671("scancode"),
        /** MOUSE */
        field_1672("key.mouse");

        final String prefix;
        private final Map<Integer, class_306> byCode = new ConcurrentHashMap<>();
        private final Map<Integer, String> names = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        /** createFromCode: the key of this type with that code, its name from the table or prefix.code. */
        public class_306 method_1447(int code) {
            return byCode.computeIfAbsent(code, c -> {
                String name = names().get(c);
                if (name == null) name = prefix + "." + (this == field_1672 ? c + 1 : c);
                class_306 key = new class_306(name, this, c);
                KEYS.putIfAbsent(name, key);
                return key;
            });
        }

        /** Makes the key for every name in the table, so that each can be found by its name. */
        private void makeNamedKeys() {
            for (int code : names().keySet()) method_1447(code);
        }

        /** The named keys: the keyboard's from GLFW's GLFW_KEY_* constants, the mouse's three buttons. */
        private synchronized Map<Integer, String> names() {
            if (names.isEmpty()) {
                if (this == field_1668) {
                    for (Field f : GLFW.class.getFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) || !f.getName().startsWith("GLFW_KEY_")) continue;
                        try {
                            String n = f.getName().substring("GLFW_KEY_".length()).toLowerCase(Locale.ROOT).replace('_', '.');
                            // Names come from the GLFW constant names, so keypad keys become
                            // "kp.*", whereas Minecraft's table calls them "keypad.*".
                            names.put(f.getInt(null), prefix + "." + n);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                } else if (this == field_1672) {
                    names.put(0, prefix + ".left");
                    names.put(1, prefix + ".right");
                    names.put(2, prefix + ".middle");
                }
            }
            return names;
        }
    }

    /** Key: one key or mouse button. */
    public static final class class_306 {
        private final String translationKey;
        private final class_307 type;
        private final int code;

        class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        /** getCategory */
        public class_307 method_1442() {
            return type;
        }

        /** getCode */
        public int method_1444() {
            return code;
        }

        /** getTranslationKey */
        public String method_1441() {
            return translationKey;
        }

        /** getLocalizedText: the printed character in upper case for a printable key, else the translated name. */
        public class_2561 method_27445() {
            // Scancode keys always get their translation key here. Minecraft asks GLFW for their
            // printed name, and gives unnamed mouse buttons a numbered "key.mouse" text.
            if (type == class_307.field_1668 && code != GLFW.GLFW_KEY_UNKNOWN) {
                String printed = GLFW.glfwGetKeyName(code, -1);
                if (printed != null) return class_2561.method_43470(printed.toUpperCase(Locale.ROOT));
            }
            return class_2561.method_43471(translationKey);
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }
}
