/*
 * Draws a green buy button or a red sell button, chosen by buyMode, that grows brighter while
 * hovered or focused. Its label is centred at textScale with the same scaled-pose arithmetic as
 * ScaledButton. The widget handles its own clicks: a left click inside an active, visible button
 * plays the click sound and passes the button itself to the onPress consumer. Narration uses the
 * standard button text taken from the message.
 */
package com.example.moneymod.client.gui.widgets;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ShopButton extends AbstractWidget
{
    private static final int PANEL_DARK = 0xFF5F5F5F;
    private static final int PANEL_LIGHT = 0xFFC6C6C6;
    private static final int BUTTON_COLOR = 0xFFB6B6B6;
    private static final int BUTTON_HOVER_COLOR = 0xFFC4C4C4;

    /**
     * The button passes itself in, so a single handler can tell several buttons apart.
     */
    private final Consumer<ShopButton> onPress;
    private final boolean buyMode;
    private final double textScale;

    public ShopButton(int x, int y, int width, int height, Component message, boolean buyMode, double textScale, Consumer<ShopButton> onPress)
    {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.buyMode = buyMode;
        this.textScale = textScale;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks)
    {
        // Focus counts as well as hover, so keyboard navigation also brightens the button.
        int fill = this.buyMode
            ? (this.isHoveredOrFocused() ? 0xFF55FF55 : 0xFF33AA33)
            : (this.isHoveredOrFocused() ? 0xFFFF5555 : 0xFFAA3333);
        int x = this.getX();
        int y = this.getY();
        graphics.fill(x, y, this.getRight(), this.getBottom(), fill);
        graphics.outline(x, y, this.getWidth(), this.getHeight(), PANEL_DARK);
        // Only the top and left inner edges get a highlight; there is no dark inner edge.
        graphics.horizontalLine(x + 1, this.getRight() - 2, y + 1, PANEL_LIGHT);
        graphics.verticalLine(x + 1, y + 1, this.getBottom() - 2, PANEL_LIGHT);

        int centerX = x + this.getWidth() / 2;
        int centerY = y + this.getHeight() / 2;
        graphics.pose().pushMatrix();
        graphics.pose().scale((float) this.textScale, (float) this.textScale);
        // The label is divided by textScale before centring because the pose is scaled, which
        // matches ScaledButton.
        int textX = (int) Math.round(centerX / this.textScale) - Minecraft.getInstance().font.width(this.getMessage()) / 2;
        int textY = (int) Math.round((centerY - Minecraft.getInstance().font.lineHeight * this.textScale / 2.0D) / this.textScale);
        graphics.text(Minecraft.getInstance().font, this.getMessage(), textX, textY, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseEvent, boolean doubleClick)
    {
        // Only button 0 (the left button) is handled, and only inside the widget's bounds while it
        // is active and visible.
        if (this.active && this.visible && mouseEvent.button() == 0 && this.isMouseOver(mouseEvent.x(), mouseEvent.y()))
        {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress.accept(this);
            // Returning true claims the click. Returning false below leaves it unclaimed.
            return true;
        }

        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput)
    {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
