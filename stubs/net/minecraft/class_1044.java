// Stand-in for Minecraft's class_1044 (AbstractTexture): the type the texture manager keeps.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
