// Stand-in for Minecraft's class_1914 (TradeOffer): only the members the mod uses.
package net.minecraft;

public class class_1914 {
}
