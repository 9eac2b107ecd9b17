// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: only the members the mod uses.
package com.mojang.blaze3d.pipeline;

import net.minecraft.class_2960;

/** A named render pipeline; the stand-in draws nothing, so it only carries its location. */
public final class RenderPipeline {
    private final class_2960 location;

    public RenderPipeline(class_2960 location) {
        this.location = location;
    }

    public class_2960 getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }
}
