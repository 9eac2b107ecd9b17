// Stand-in for Minecraft's class_1657 (PlayerEntity): only the members the mod uses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    private final Map<class_1320, Double> attributeBases = new HashMap<>();
    /** playerScreenHandler: the player's own inventory menu. */
    public final class_1723 field_7498;
    /** currentScreenHandler: the open menu; the inventory menu when no container is open. */
    public class_1703 field_7512;
    private double x;
    private double y;
    private double z;
    private boolean spectator;

    public class_1657(GameProfile profile) {
        this.profile = profile;
        this.field_6021 = profile.id();
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory, false, this);
        this.field_7512 = field_7498;
        // Only this one attribute gets a base, so method_45326 throws for any other, whereas the
        // game's player has its full attribute set.
        attributeBases.put(class_5134.field_23719.comp_349(), 0.1);
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    /** isSpectator */
    public boolean method_7325() {
        return spectator;
    }

    /**
     * This setter exists only in this stub; in the game a player's spectator state follows its
     * game mode.
     */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getAttributeBaseValue: throws for an attribute the player does not have. */
    public double method_45326(class_6880<class_1320> attribute) {
        Double base = attributeBases.get(attribute.comp_349());
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return base;
    }

    /** getEquippedStack: the selected hotbar stack for the main hand, else the matching inventory slot. */
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(inventorySlotOf(slot));
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(inventorySlotOf(slot), stack);
    }

    private int inventorySlotOf(class_1304 slot) {
        if (slot == class_1304.field_6173) return inventory.method_67532();
        if (slot == class_1304.field_6171) return 40;
        return 36 + slot.method_5927();
    }
}
