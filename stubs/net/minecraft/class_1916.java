// Stand-in for Minecraft's class_1916 (TradeOfferList): only the members the mod uses.
package net.minecraft;

/** A merchant's trades, in the order the screen lists them. */
public class class_1916 extends java.util.ArrayList<class_1914> {
}
