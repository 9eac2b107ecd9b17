// Stand-in for Minecraft's class_1043 (NativeImageBackedTexture): only the members the mod uses.
package net.minecraft;

import java.util.function.Supplier;

/** A texture made from an image in memory. */
public class class_1043 extends class_1044 {
    private final Supplier<String> nameSupplier;
    private class_1011 image;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.nameSupplier = nameSupplier;
        this.image = image;
        method_4524();
    }

    /** upload: the real engine copies the image to the GPU; here the image only has to be there. */
    public void method_4524() {
        if (image == null) throw new IllegalStateException("Texture " + nameSupplier.get() + " has no image");
    }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
    }

    @Override
    public String toString() {
        return "class_1043[" + nameSupplier.get() + "]";
    }
}
