// Stand-in for Minecraft's class_332 (DrawContext): only the members the mod uses.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records what is drawn instead of drawing pixels: each visible draw call appends one
 * {@link Draw} to the public list {@link #draws}, in call order. Its rectangle (x1, y1, x2, y2)
 * is in screen pixels, with the matrix stack (method_51448) applied. Kinds:
 * "text" (text, color, shadow), "fill" (color), "gradient" (color at the top, color2 at the
 * bottom), "texture" (id, from the blit overloads), "sprite" (id), "item" (stack, text = its
 * name), "tooltip" (text = its lines joined by '\n', stack for an item tooltip) and "layer"
 * (a new root layer). As in the game, a draw wholly outside the active scissor rectangle
 * (method_44379) is left out, and so is text whose colour has alpha 0 or an empty item stack.
 */
public class class_332 {
    /** One recorded draw; fields a kind does not use are 0 or null. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, int color2,
            boolean shadow, String text, class_2960 id, class_1799 stack) {
    }

    public final List<Draw> draws = new ArrayList<>();

    private final int scaledWidth;
    private final int scaledHeight;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** A context for a window of the given scaled size. */
    public class_332(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return scaledWidth;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return scaledHeight;
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** createNewRootLayer */
    public void method_71048() {
        draws.add(new Draw("layer", 0, 0, scaledWidth, scaledHeight, 0, 0, false, null, null, null));
    }

    /** enableScissor: later draws are limited to this rectangle (within the one already active). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = transform(x1, y1, x2, y2);
        int[] top = scissors.peek();
        if (top != null) {
            r = new int[] {Math.max(r[0], top[0]), Math.max(r[1], top[1]),
                    Math.min(r[2], top[2]), Math.min(r[3], top[3])};
            if (r[2] < r[0]) r[2] = r[0];
            if (r[3] < r[1]) r[3] = r[1];
        }
        scissors.push(r);
    }

    /** disableScissor */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        add("fill", transform(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)),
                color, 0, false, null, null, null);
    }

    /** fillGradient: color at the top edge, colorEnd at the bottom edge. */
    public void method_25296(int x1, int y1, int x2, int y2, int color, int colorEnd) {
        add("gradient", transform(x1, y1, x2, y2), color, colorEnd, false, null, null, null);
    }

    /** drawText(TextRenderer, String, x, y, color, shadow) */
    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return;
        method_51430(renderer, class_2477.method_10517().method_30934(class_5348.method_29430(text)), x, y, color, shadow);
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow) */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51430(renderer, class_2477.method_10517().method_30934(text), x, y, color, shadow);
    }

    /** drawText(TextRenderer, OrderedText, x, y, color, shadow) */
    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        add("text", transform(x, y, x + renderer.method_30880(text), y + renderer.field_2000),
                color, 0, shadow, class_2477.string(text), null, null);
    }

    /** drawTextWithShadow(TextRenderer, String, x, y, color) */
    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        method_51433(renderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(TextRenderer, Text, x, y, color) */
    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        method_51439(renderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(TextRenderer, OrderedText, x, y, color) */
    public void method_35720(class_327 renderer, class_5481 text, int x, int y, int color) {
        method_51430(renderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(TextRenderer, String, centerX, y, color) */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    /** drawTexture(pipeline, id, x, y, u, v, width, height, textureWidth, textureHeight): the whole region. */
    public void method_25290(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        method_25302(pipeline, id, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** drawTexture(pipeline, id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25302(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The pipeline, u, v, region size and texture size are ignored here, so only the
        // destination rectangle and the id are recorded; the game samples that region of the
        // texture.
        add("texture", transform(x, y, x + width, y + height), 0, 0, false, null, id, null);
    }

    /** drawGuiTexture(pipeline, sprite, x, y, width, height) */
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        add("sprite", transform(x, y, x + width, y + height), 0, 0, false, null, sprite, null);
    }

    /** drawItem(stack, x, y): a 16x16 item. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        add("item", transform(x, y, x + 16, y + 16), 0, 0, false, stack.method_7964().getString(), null, stack);
    }

    /** drawStackOverlay(TextRenderer, stack, x, y): the count at the bottom right when it is not 1. */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        // Only the count is drawn here; the game's drawStackOverlay also draws the durability bar
        // of a damaged item and the cooldown overlay.
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(renderer, count, x + 19 - 2 - renderer.method_1727(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    /** drawTooltip(TextRenderer, List<Text>, x, y) */
    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        tooltip(renderer, lines, x, y, null);
    }

    /**
     * drawItemTooltip(TextRenderer, stack, x, y): the stack's tooltip as Screen.getTooltipFromItem gives it (name, lore, the
     * tooltip event's lines), then under the lines its tooltip image (getTooltipData, made drawable by Fabric's TooltipComponentCallback).
     */
    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        List<class_2561> lines = class_437.method_25408(class_310.method_1551(), stack);
        tooltip(renderer, lines, x, y, stack);
        class_5684 image = stack.method_32347().map(d -> net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback.EVENT.invoker().getComponent(d)).orElse(null);
        if (image != null) image.method_32666(renderer, x + 12, y - 12 + lines.size() * 10, image.method_32664(renderer), image.method_32661(renderer), this);
    }

    private void tooltip(class_327 renderer, List<class_2561> lines, int x, int y, class_1799 stack) {
        if (lines.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        int width = 0;
        for (class_2561 line : lines) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(class_2477.string(class_2477.method_10517().method_30934(line)));
            width = Math.max(width, renderer.method_27525(line));
        }
        // The tooltip always goes 12 px right of and 12 px above the point, at 10 px a line with
        // no border; the game's positioner moves a tooltip that would leave the screen.
        int left = x + 12;
        int top = y - 12;
        // A tooltip is drawn above everything else, outside any scissor.
        int[] r = transform(left, top, left + width, top + lines.size() * 10);
        draws.add(new Draw("tooltip", r[0], r[1], r[2], r[3], 0, 0, false, sb.toString(), null, stack));
    }

    /** Records a draw unless it lies wholly outside the active scissor rectangle. */
    private void add(String kind, int[] r, int color, int color2, boolean shadow, String text,
            class_2960 id, class_1799 stack) {
        int[] clip = scissors.peek();
        if (clip != null && (r[2] <= clip[0] || r[0] >= clip[2] || r[3] <= clip[1] || r[1] >= clip[3])) return;
        // A draw partly inside the scissor keeps its full rectangle: with clip (0,0,100,100), a
        // fill of (90,90,120,120) is recorded as (90,90,120,120), while the game clips its pixels
        // to the scissor.
        draws.add(new Draw(kind, r[0], r[1], r[2], r[3], color, color2, shadow, text, id, stack));
    }

    /** The screen rectangle of (x1, y1)-(x2, y2) under the current matrix. */
    private int[] transform(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }
}
