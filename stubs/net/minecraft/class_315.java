// Stand-in for Minecraft's class_315 (GameOptions): only the members the mod uses.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final class_304.class_11900 INVENTORY = class_304.class_11900.method_74698(class_2960.method_60656("inventory"));
    private static final class_304.class_11900 MULTIPLAYER = class_304.class_11900.method_74698(class_2960.method_60656("multiplayer"));

    /** dropKey */
    public final class_304 field_1869;
    /** inventoryKey */
    public final class_304 field_1822;
    /** chatKey */
    public final class_304 field_1890;
    /** allKeys: the game's bindings, then every binding mods registered through Fabric's helper. */
    public class_304[] field_1839;
    /** hudHidden (F1) */
    public boolean field_1842;
    /** language */
    public String field_1883 = "en_us";

    private final File optionsFile;

    public class_315(File optionsFile) {
        this.optionsFile = optionsFile;
        field_1869 = new class_304("key.drop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Q, INVENTORY);
        field_1822 = new class_304("key.inventory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_E, INVENTORY);
        field_1890 = new class_304("key.chat", class_3675.class_307.field_1668, GLFW.GLFW_KEY_T, MULTIPLAYER);
        List<class_304> keys = new ArrayList<>();
        keys.add(field_1869);
        keys.add(field_1822);
        keys.add(field_1890);
        for (class_304 modded : KeyBindingHelper.getKeyBindings())
            if (!keys.contains(modded)) keys.add(modded);
        field_1839 = keys.toArray(new class_304[0]);
        load();
    }

    /** load: reads options.txt when it exists; a line naming an unknown key is skipped. */
    private void load() {
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.lastIndexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon), value = line.substring(colon + 1);
                if (name.equals("lang")) field_1883 = value;
                for (class_304 key : field_1839) {
                    if (!name.equals("key_" + key.method_1431())) continue;
                    try {
                        key.method_1422(class_3675.method_15981(value));
                    } catch (IllegalArgumentException e) {
                        System.err.println("[options] Skipping bad option: " + line);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[options] Failed to load options: " + e);
        }
        class_304.method_1426();
    }

    /** write: saves the language and every key binding to options.txt, one "name:value" a line. */
    public void method_1640() {
        // Only the language and the key bindings are written here, while the game's write saves
        // every option to options.txt.
        StringBuilder out = new StringBuilder();
        out.append("lang:").append(field_1883).append('\n');
        for (class_304 key : field_1839) out.append("key_").append(key.method_1431()).append(':').append(key.method_1428()).append('\n');
        try {
            Files.writeString(optionsFile.toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[options] Failed to save options: " + e);
        }
    }
}
