// Stand-in for Minecraft's class_1747 (BlockItem): only the members the mod uses.
package net.minecraft;

/** An item that places a block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    /** Block items are named after their block: "block.&lt;namespace&gt;.&lt;path&gt;". */
    @Override
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }
}
