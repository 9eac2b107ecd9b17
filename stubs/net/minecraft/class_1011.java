// Stand-in for Minecraft's class_1011 (NativeImage): only the members the mod uses.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image held as ARGB pixels, row by row. */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /** A width × height image, every pixel transparent black; useStb only matters to the real engine. */
    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG stream. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Could not load image: not a readable PNG");
        class_1011 out = new class_1011(image.getWidth(), image.getHeight(), true);
        image.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    /** getWidth */
    public int method_4307() {
        return width;
    }

    /** getHeight */
    public int method_4323() {
        return height;
    }

    /** setColorArgb */
    public void method_61941(int x, int y, int argb) {
        checkBounds(x, y);
        pixels[y * width + x] = argb;
    }

    private void checkBounds(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height + " image");
    }

    /**
     * Closing frees nothing here, and the image stays readable and writable. The real NativeImage
     * frees its native memory, and later pixel access throws.
     */
    @Override
    public void close() {
    }
}
