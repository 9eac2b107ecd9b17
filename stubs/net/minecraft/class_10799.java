// Stand-in for Minecraft's class_10799 (RenderPipelines): only the members the mod uses.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_10799 {
    /** GUI_TEXTURED */
    public static final RenderPipeline field_56883 =
            new RenderPipeline(class_2960.method_60656("pipeline/gui_textured"));
}
