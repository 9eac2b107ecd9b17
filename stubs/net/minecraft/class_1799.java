// Stand-in for Minecraft's class_1799 (ItemStack): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

/** An item, a count and the stack's components (the item's defaults plus the stack's changes). */
public final class class_1799 {
    /** EMPTY: no item; it stays empty whatever is done to it. */
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;
    private final class_9335 components;

    private class_1799() {
        this.item = null;
        this.count = 0;
        this.components = new class_9335(class_9323.field_49584);
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.method_8389(), count, new class_9335(item.method_8389().method_57347()));
    }

    private class_1799(class_1792 item, int count, class_9335 components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getCount: 0 for an empty stack. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(method_7947() + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7933(-amount);
    }

    /** getMaxCount */
    public int method_7914() {
        // Taken from the item here; the game reads the stack's own max stack size component, so
        // one stack can differ from its item.
        return method_7909().method_7882();
    }

    /** isStackable */
    public boolean method_7946() {
        // Count alone decides here; the game also calls a damaged damageable stack unstackable.
        return method_7914() > 1;
    }

    /** split: takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        return new class_1799(item, count, components.method_57941());
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** areItemsEqual */
    public static boolean method_7984(class_1799 a, class_1799 b) {
        return a.method_31574(b.method_7909());
    }

    /** areItemsAndComponentsEqual: same item and same components; two empty stacks match. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (!a.method_31574(b.method_7909())) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return a.components.equals(b.components);
    }

    /** areEqual: as method_31577, and the same count. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    /** get: the component's value, or null. */
    public <T> T method_58694(class_9331<? extends T> type) {
        return components.method_58694(type);
    }

    /** getOrDefault */
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        return components.method_58695(type, fallback);
    }

    /** contains */
    public boolean method_57826(class_9331<?> type) {
        return components.method_57832(type);
    }

    /** set: returns the value it replaces; a null value removes the component. */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return components.method_57938(type, value);
    }

    /** remove: returns the value it removes. */
    public <T> T method_57381(class_9331<? extends T> type) {
        if (this == field_8037) return null;
        return components.method_57939(type);
    }

    /** getComponents */
    public class_9323 method_57353() {
        return components;
    }

    /** getComponentChanges: how this stack differs from its item's defaults. */
    public class_9326 method_57380() {
        return components.method_57940();
    }

    /** getName: the custom name, else the item name. */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) return custom;
        return method_58695(class_9334.field_50239, class_2561.method_43473());
    }

    /** hasGlint: the glint override if set, else whether the stack is enchanted. */
    public boolean method_7958() {
        Boolean override = method_58694(class_9334.field_49641);
        if (override != null) return override;
        return hasEnchantments();
    }

    /** getRarity: the item's rarity, raised one step (up to epic) by enchantments. */
    public class_1814 method_7932() {
        // Read from the item here; the game reads the stack's rarity component, which a single
        // stack can change.
        class_1814 rarity = method_7909().rarity();
        if (!hasEnchantments()) return rarity;
        if (rarity == class_1814.field_8906 || rarity == class_1814.field_8907) return class_1814.field_8903;
        return class_1814.field_8904;
    }

    private boolean hasEnchantments() {
        class_9304 enchantments = method_58694(class_9334.field_49633);
        return enchantments != null && !enchantments.method_57543();
    }

    /** getTooltipData: what the item offers as a tooltip image. */
    public Optional<class_5632> method_32347() {
        return method_7909().method_31566(this);
    }

    /**
     * getTooltip: the name, the lore lines and, for advanced tooltips, the item id. Then, as the
     * Fabric API does in the game, the ItemTooltipCallback listeners add their lines.
     */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        // The name goes in plain here; the game colours it by rarity and sets a custom name in
        // italics.
        lines.add(method_7964());
        class_9290 lore = method_58694(class_9334.field_49632);
        // Lore lines go in unstyled here; the game shows them in dark purple italics.
        if (lore != null) lines.addAll(lore.comp_2400());
        // Advanced tooltips here add only the id; the game also adds durability for damaged stacks
        // and a component count.
        if (type.method_8035()) {
            lines.add(class_2561.method_43470(class_7923.field_41178.method_10221(method_7909()).toString())
                    .method_27692(class_124.field_1063));
        }
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
