// Stand-in for Minecraft's class_1060 (TextureManager): only the members the mod uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the registered textures by id. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    /** registerTexture: a texture already under that id is closed and replaced. */
    public synchronized void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** destroyTexture */
    public synchronized void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }
}
