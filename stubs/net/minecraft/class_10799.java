// Stand-in for Minecraft's class_10799 (RenderPipelines): only the members the mod uses.
package net.minecraft;

public class class_10799 {
}
