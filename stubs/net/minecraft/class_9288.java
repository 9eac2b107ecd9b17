// Stand-in for Minecraft's class_9288 (ContainerComponent): only the members the mod uses.
package net.minecraft;

public final class class_9288 {
}
