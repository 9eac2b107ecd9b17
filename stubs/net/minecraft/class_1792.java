// Stand-in for Minecraft's class_1792 (Item): only the members the mod uses.
package net.minecraft;

import java.util.Optional;

/** An item kind: its stack size, rarity and default components; its id comes from the item registry. */
public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_1814 rarity;
    private final class_9323 settingsComponents;
    private class_9323 components;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.rarity = settings.rarity;
        this.settingsComponents = settings.components.method_57838();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** getComponents: the components every stack of this item starts with (name and model among them). */
    public class_9323 method_57347() {
        if (components == null) {
            // Stack size and rarity stay out of these components here; the game keeps both as
            // components too, so a stack can change them.
            class_9323.class_9324 builder = class_9323.method_57827();
            builder.method_57840(class_9334.field_50239, class_2561.method_43471(method_7876()));
            builder.method_57840(class_9334.field_54199, class_7923.field_41178.method_10221(this));
            builder.method_57839(settingsComponents);
            components = builder.method_57838();
        }
        return components;
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** The item's own rarity, before a stack's enchantments are looked at. */
    class_1814 rarity() {
        return rarity;
    }

    /** getTranslationKey: "item.&lt;namespace&gt;.&lt;path&gt;" from the registry id. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** getTooltipData: plain items bring no tooltip image. */
    public Optional<class_5632> method_31566(class_1799 stack) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    /** Item.Settings: stack size, rarity and default components of a new item. */
    public static class class_1793 {
        private int maxCount = 64;
        private class_1814 rarity = class_1814.field_8906;
        private final class_9323.class_9324 components = class_9323.method_57827();

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** rarity */
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        /** component: a default component of every stack of the item. */
        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.method_57840(type, value);
            return this;
        }
    }

    /** Item.TooltipContext: what a tooltip is built in; the stand-in has no world data to add. */
    public interface class_9635 {
        /** DEFAULT */
        class_9635 field_51353 = new class_9635() {
        };
    }
}
