/*
 * Draws a button whose label is scaled by textScale, with its own dark bevelled background instead
 * of the standard button sprite. The constructor keeps the label out of the superclass, so
 * extractContents is the only place it appears on screen. Each draw pushes a scaled pose, works
 * out the label position in scaled units so that it stays centred, draws the text and pops the
 * pose.
 */
package com.example.moneymod.client.gui.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ScaledButton extends Button
{
    private final Component scaledMessage;
    private final double textScale;

    public ScaledButton(int x, int y, int width, int height, Component message, double textScale, OnPress onPress)
    {
        // The superclass gets an empty message, so the label exists only in scaledMessage and is
        // drawn by extractContents; the narration reads the label itself.
        super(x, y, width, height, Component.empty(), onPress, narration -> Component.translatable("gui.narrate.button", message));
        this.scaledMessage = message;
        this.textScale = textScale;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks)
    {
        // The face is one step lighter while hovered. The lines below add a light edge inside the
        // outline on the top and left and a dark edge on the bottom and right.
        int fill = this.isHovered() ? 0xFF303030 : 0xFF242424;
        graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), fill);
        graphics.outline(this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0xFF000000);
        graphics.horizontalLine(this.getX() + 1, this.getX() + this.getWidth() - 2, this.getY() + 1, 0xFF606060);
        graphics.verticalLine(this.getX() + 1, this.getY() + 1, this.getY() + this.getHeight() - 2, 0xFF606060);
        graphics.horizontalLine(this.getX() + 1, this.getX() + this.getWidth() - 2, this.getY() + this.getHeight() - 1, 0xFF080808);
        graphics.verticalLine(this.getX() + this.getWidth() - 1, this.getY() + 1, this.getY() + this.getHeight() - 2, 0xFF080808);

        int centerX = this.getX() + this.getWidth() / 2;
        int centerY = this.getY() + this.getHeight() / 2;
        // The push is paired with the pop after the text, so the scale affects only the label and
        // not later widgets.
        graphics.pose().pushMatrix();
        graphics.pose().scale((float) this.textScale, (float) this.textScale);
        // Positions are given in scaled units, so the centre is divided by textScale and half the
        // unscaled text width is taken off. For example, a button at x 10 with width 100 has
        // centerX 60. At scale 0.5 that becomes 120, and a label 40 wide starts at 100, which
        // covers 50 to 70 on screen.
        int textX = (int) Math.round(centerX / this.textScale) - Minecraft.getInstance().font.width(this.scaledMessage) / 2;
        // With centerY 20, lineHeight 9 and scale 0.5, this gives round(17.75 / 0.5), which is 36,
        // or 18 on screen.
        int textY = (int) Math.round((centerY - Minecraft.getInstance().font.lineHeight * this.textScale / 2.0D) / this.textScale);
        // An inactive button is grey whether or not it is hovered.
        int color = this.active ? (this.isHovered() ? 0xFFFFFFA0 : 0xFFFFFFFF) : 0xFF808080;
        graphics.text(Minecraft.getInstance().font, this.scaledMessage, textX, textY, color);
        graphics.pose().popMatrix();
    }
}
