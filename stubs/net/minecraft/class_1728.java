// Stand-in for Minecraft's class_1728 (MerchantScreenHandler): only the members the mod uses.
package net.minecraft;

public class class_1728 extends class_1703 {
}
