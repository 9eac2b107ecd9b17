// Stand-in for Minecraft's class_3300 (ResourceManager): only the members the mod uses.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/** The packs are the class path: "ns:path" is the file assets/ns/path in every jar or folder that has it. */
public class class_3300 {
    private final ClassLoader loader;

    public class_3300(ClassLoader loader) {
        this.loader = loader;
    }

    /** getAllResources: every pack's copy of the file, in class path order; empty when none has it. */
    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("assets/" + id.method_12836() + "/" + id.method_12832());
            while (urls.hasMoreElements()) {
                out.add(new class_3298(urls.nextElement()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
