// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, but keeps what one frame shows (texts,
// centred texts, widget labels, items, textures and tooltips, each where it lands on screen, clipped by
// the scissor, except tooltips, which the host draws after the frame) so the host and the tests can
// read a screen.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** One thing drawn: its text (or item id, or texture), and the screen point it was drawn at. */
    public record Drawn(String text, int x, int y) {
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public List<String> strings() {
        return drawn.stream().map(Drawn::text).toList();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void keep(String text, int x, int y) {
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        int[] clip = scissors.peek();
        if (clip == null || (point.x >= clip[0] && point.y >= clip[1] && point.x < clip[2] && point.y < clip[3])) {
            drawn.add(new Drawn(text, Math.round(point.x), Math.round(point.y)));
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
    }

    public void verticalLine(int x, int y1, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        keep(text, x, y);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        keep(text, x - font.width(text) / 2, y);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        keep(texture.toString(), x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        keep(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), x, y);
    }

    /**
     * Records nothing in this stub, unlike Minecraft, which draws the stack count and durability
     * bar.
     */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        drawn.add(new Drawn(stack.getHoverName().getString(), x, y));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            drawn.add(new Drawn(line.getString(), x, y));
        }
    }
}
