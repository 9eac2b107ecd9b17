// Stand-in for Minecraft's class_3417 (SoundEvents): only the members the mod uses.
package net.minecraft;

public class class_3417 {
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880<class_3414> field_14622 = register("block.note_block.pling");

    private static class_6880<class_3414> register(String path) {
        class_2960 id = class_2960.method_60656(path);
        // Registers nothing, unlike Minecraft, which enters the sound in its sound registry.
        return new class_6880.class_6883<>(id, class_3414.method_47908(id));
    }
}
