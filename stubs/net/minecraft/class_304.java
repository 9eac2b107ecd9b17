// Stand-in for Minecraft's class_304 (KeyBinding): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    /** Every binding made, by translation key, in the order they were made. */
    private static final Map<String, class_304> KEYS_BY_ID = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The bindings on each key; rebuilt by method_1426. */
    private static final Map<class_3675.class_306, List<class_304>> KEY_TO_BINDINGS = new HashMap<>();

    private final String translationKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        KEYS_BY_ID.put(translationKey, this);
        synchronized (KEY_TO_BINDINGS) {
            KEY_TO_BINDINGS.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
        }
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** getBoundKeyTranslationKey, e.g. "key.keyboard.k" */
    public String method_1428() {
        return boundKey.method_1441();
    }

    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() {
        return boundKey.method_27445();
    }

    /** setBoundKey; method_1426 then puts the binding on its new key. */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    /** isPressed: the bound key is held. */
    public boolean method_1434() {
        return pressed;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** wasPressed: true once for each press not yet consumed. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** onKeyPressed: counts a press for every binding on the key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : bindingsOf(key)) binding.timesPressed++;
    }

    /** setKeyPressed: the key went down or up; the bindings on it follow. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : bindingsOf(key)) binding.method_23481(pressed);
    }

    /** unpressAll: releases every binding; pending presses stay. */
    public static void method_1437() {
        // Minecraft's unpressAll resets every binding, which also sets its press count to zero. In
        // this stub only the held flag is cleared, so presses already counted can still be
        // consumed by wasPressed after a screen opens.
        for (class_304 binding : all()) binding.pressed = false;
    }

    /** updateKeysByCode: puts each binding on the key it is now bound to. */
    public static void method_1426() {
        synchronized (KEY_TO_BINDINGS) {
            KEY_TO_BINDINGS.clear();
            for (class_304 binding : all()) KEY_TO_BINDINGS.computeIfAbsent(binding.boundKey, k -> new ArrayList<>()).add(binding);
        }
    }

    /** Every binding made so far, in the order they were made. */
    static List<class_304> all() {
        synchronized (KEYS_BY_ID) {
            return new ArrayList<>(KEYS_BY_ID.values());
        }
    }

    private static List<class_304> bindingsOf(class_3675.class_306 key) {
        synchronized (KEY_TO_BINDINGS) {
            return new ArrayList<>(KEY_TO_BINDINGS.getOrDefault(key, List.of()));
        }
    }

    @Override
    public String toString() {
        return translationKey + "=" + method_1428();
    }

    /** Category: the group a binding is listed under in the controls screen. */
    public static final class class_11900 {
        private static final List<class_11900> CATEGORIES = new ArrayList<>();

        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** create: a new category with that id; an id can be used once. */
        public static class_11900 method_74698(class_2960 id) {
            synchronized (CATEGORIES) {
                for (class_11900 c : CATEGORIES)
                    if (c.id.equals(id)) throw new IllegalArgumentException("Category with id " + id + " already registered");
                class_11900 category = new class_11900(id);
                CATEGORIES.add(category);
                return category;
            }
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
