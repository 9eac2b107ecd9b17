// Stand-in for Minecraft's class_2588 (TranslatableTextContent): only the members the mod uses.
package net.minecraft;

public class class_2588 implements class_7417 {
}
