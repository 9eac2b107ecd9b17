// Stand-in for Minecraft's class_1704 (BeaconScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1704 extends class_1703 {
}
