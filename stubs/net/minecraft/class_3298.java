// Stand-in for Minecraft's class_3298 (Resource): only the members the mod uses.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One file of a resource pack. */
public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    /** getInputStream */
    public InputStream method_14482() throws IOException {
        return url.openStream();
    }
}
