/*
 * Base class for the mod's screens that lays out one centred, shaded panel and scales offsets
 * inside it. Panel size follows only the window. Content positions and sizes come from
 * panel-relative offsets passed through scaled, whose factor comes from the stored GUI scale
 * setting or, when that is outside 1 to 4, from automaticGuiScale fitting the base 520 by 420
 * panel into the window. Subclasses place widgets with addScaledButton, createTextField or the x,
 * y, w and h helpers, and rendering draws the backdrop, panel and title before the widgets.
 */
package com.example.moneymod.client.gui;

import com.example.moneymod.client.gui.settings.GuiSettingsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class MoneyScreen extends Screen {
    /**
     * ARGB colours: PANEL_COLOR has alpha 0xA0, so the world shows through the panel body, while
     * the other three are fully opaque.
     */
    protected static final int PANEL_COLOR = 0xA02A2A2A;
    protected static final int PANEL_DARK = 0xFF1C1C1C;
    protected static final int PANEL_LIGHT = 0xFF4D4D4D;
    protected static final int TEXT_COLOR = 0xFFFFFFFF;

    protected static final int BASE_PANEL_WIDTH = 520;
    protected static final int BASE_PANEL_HEIGHT = 420;
    protected static final int CONTENT_PAD_X = 16;
    protected static final int CONTENT_PAD_Y = 14;
    protected static final int SECTION_GAP = 10;
    protected static final int FIELD_HEIGHT = 20;
    protected static final int BUTTON_HEIGHT = 20;
    protected static final int HEADER_GAP = 18;

    /**
     * Unscaled offsets from the panel's top-left corner, each passed through scaled before use.
     */
    protected static final int PANEL_PADDING = 16;
    protected static final int TITLE_Y = 8;
    protected static final int CONTENT_Y = 36;
    protected static final int HISTORY_OFFSET = 65;
    protected static final int HISTORY_BOTTOM = 16;
    protected static final int HISTORY_SIDE_PADDING = 28;

    /**
     * Screen shown again by goBack and onClose. It may be null, in which case both close to no
     * screen.
     */
    protected final Screen parent;

    protected MoneyScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    /**
     * Maps setting 1, 2, 3 or 4 to a factor of 0.9, 1.0, 1.1 or 1.2. Any other value, for example
     * 0, is replaced by the automatic choice, which always lies in 1 to 4.
     */
    protected double scaleFactor() {
        int scale = GuiSettingsScreen.getGuiScale();
        if (scale <= 0 || scale > 4) {
            scale = automaticGuiScale();
        }

        return switch (scale) {
            case 1 -> 0.9;
            case 2 -> 1.0;
            case 3 -> 1.1;
            case 4 -> 1.2;
            default -> 1.0;
        };
    }

    protected int basePanelWidth() {
        return BASE_PANEL_WIDTH;
    }

    protected int basePanelHeight() {
        return BASE_PANEL_HEIGHT;
    }

    /**
     * Tries scales 4 down to 1 and returns the first whose base panel fits with 12 px to spare
     * each way. It uses its own factors of 1.1, 1.05, 1.0 and 0.5, not scaleFactor's. For a 560 by
     * 440 window, scale 4 needs 572 by 462 and scale 3 needs 546 by 441, which exceeds 428. Scale
     * 2 needs 520 by 420 and fits, so it returns 2. If nothing fits, it returns 1.
     */
    protected int automaticGuiScale() {
        for (int scale = 4; scale >= 1; scale--) {
            double factor = switch (scale) {
                case 1 -> 0.5;
                case 2 -> 1.0;
                case 3 -> 1.05;
                case 4 -> 1.1;
                default -> 1.0;
            };

            int testWidth = (int) Math.round(BASE_PANEL_WIDTH * factor);
            int testHeight = (int) Math.round(BASE_PANEL_HEIGHT * factor);

            if (testWidth <= width - 12 && testHeight <= height - 12) {
                return scale;
            }
        }

        return 1;
    }

    /**
     * Draws a soft shadow of fadeSize rings, then the translucent body, a dark outline and a light
     * highlight along the top and left inner edges.
     */
    protected void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        int fadeSize = (int) Math.round(10 * scaleFactor());

        for (int i = fadeSize; i >= 1; i--) {
            // Outer rings are fainter: with fadeSize 10, the outermost ring (i = 10) gets alpha 8
            // and the innermost (i = 1) gets alpha 80. Each fill covers the whole rectangle, so
            // the inner area stacks all of them.
            int alpha = (fadeSize - i + 1) * 80 / fadeSize;
            // Alpha goes in the top byte over a fixed dark grey RGB.
            int fadeColor = (alpha << 24) | 0x2B2B2B;

            guiGraphics.fill(
                    x - i,
                    y - i,
                    x + width + i,
                    y + height + i,
                    fadeColor
            );
        }

        guiGraphics.fill(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.outline(x, y, width, height, PANEL_DARK);

        guiGraphics.horizontalLine(x + 1, x + width - 2, y + 1, PANEL_LIGHT);
        guiGraphics.verticalLine(x + 1, y + 1, y + height - 2, PANEL_LIGHT);
    }

    /**
     * Panel size depends only on the window, not on scaleFactor; only offsets inside the panel are
     * scaled. Width is clamped to 300..520, so a window under 328 px wide still gets a 300 px
     * panel, and one under 300 px a negative panelX.
     */
    protected int panelWidth() {
        return Math.min(BASE_PANEL_WIDTH, Math.max(300, width - 28));
    }

    /**
     * Height is clamped to 240..420. On windows under 240 px tall the panel overflows the top and
     * bottom.
     */
    protected int panelHeight() {
        return Math.min(BASE_PANEL_HEIGHT, Math.max(240, height - 12));
    }

    /**
     * Rounds to the nearest pixel, so at a factor of 0.9 an offset of 16 (14.4) becomes 14.
     */
    protected int scaled(int value) {
        return (int) Math.round(value * scaleFactor());
    }

    /**
     * Integer division centres the panel, and an odd leftover pixel goes to the right.
     */
    protected int panelX() {
        return (this.width - panelWidth()) / 2;
    }

    protected int panelY() {
        return (this.height - panelHeight()) / 2;
    }

    protected int contentLeft() {
        return panelX() + scaled(CONTENT_PAD_X);
    }

    protected int contentRight() {
        return panelX() + panelWidth() - scaled(CONTENT_PAD_X);
    }

    protected int contentTop() {
        return panelY() + scaled(CONTENT_Y);
    }

    protected int contentWidth() {
        return panelWidth() - scaled(CONTENT_PAD_X * 2);
    }

    /**
     * Centres a scaled block in the content area. When the block is wider than the content, the
     * offset clamps to 0 and the block starts at contentLeft. At factor 1.0 on a 520 px panel,
     * contentWidth is 488, so a 200 px block sits 144 px in.
     */
    protected int centeredContentX(int blockWidth) {
        return contentLeft() + Math.max(0, (contentWidth() - scaled(blockWidth)) / 2);
    }

    protected int historyX() {
        return contentLeft();
    }

    protected int historyY() {
        return contentTop() + scaled(HISTORY_OFFSET);
    }

    protected int historyWidth() {
        return panelWidth() - scaled(HISTORY_SIDE_PADDING);
    }

    protected int historyHeight() {
        // Height left below the history's top, minus a scaled bottom margin, with panelY
        // cancelling out. At factor 1.0 on a 420 px panel, that is 420 - (36 + 65) - 16 = 303.
        return panelHeight() - (historyY() - panelY()) - scaled(HISTORY_BOTTOM);
    }

    /**
     * x and y turn a panel-relative offset into a screen coordinate, while w and h only scale a
     * size.
     */
    protected int x(int offset) {
        return panelX() + scaled(offset);
    }

    protected int y(int offset) {
        return panelY() + scaled(offset);
    }

    protected int w(int width) {
        return scaled(width);
    }

    protected int h(int height) {
        return scaled(height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window with translucent black before the panel is drawn.
        guiGraphics.fill(0, 0, this.width, this.height, 0x88000000);

        drawPanel(guiGraphics, panelX(), panelY(), panelWidth(), panelHeight());

        // The title is centred on the panel by its unscaled font width, and only its vertical
        // offset is scaled.
        int titleX = panelX() + panelWidth() / 2 - this.font.width(this.title) / 2;
        guiGraphics.text(this.font, this.title, titleX, panelY() + scaled(TITLE_Y), TEXT_COLOR);

        // The superclass call comes last, so buttons and fields are drawn on top of the panel.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected net.minecraft.client.gui.components.Button addButton(
            int x,
            int y,
            int width,
            int height,
            Component text,
            net.minecraft.client.gui.components.Button.OnPress onPress
    ) {
        net.minecraft.client.gui.components.Button button = net.minecraft.client.gui.components.Button.builder(
                        text,
                        onPress
                )
                .bounds(x, y, width, height)
                .build();

        this.addRenderableWidget(button);

        return button;
    }

    /**
     * Same as addButton, but every position and size argument is an unscaled, panel-relative
     * value.
     */
    protected net.minecraft.client.gui.components.Button addScaledButton(
            int x,
            int y,
            int width,
            int height,
            Component text,
            net.minecraft.client.gui.components.Button.OnPress onPress
    ) {
        return addButton(
                panelX() + scaled(x),
                panelY() + scaled(y),
                scaled(width),
                scaled(height),
                text,
                onPress
        );
    }

    /**
     * The height is always the scaled FIELD_HEIGHT. The max length is set before the value so that
     * the limit applies to the starting text.
     */
    protected net.minecraft.client.gui.components.EditBox createTextField(
            int x,
            int y,
            int width,
            int maxLength,
            String value,
            Component placeholder
    ) {
        net.minecraft.client.gui.components.EditBox field = new net.minecraft.client.gui.components.EditBox(
                this.font,
                panelX() + scaled(x),
                panelY() + scaled(y),
                scaled(width),
                scaled(FIELD_HEIGHT),
                placeholder
        );

        field.setMaxLength(maxLength);
        field.setValue(value);

        this.addRenderableWidget(field);

        return field;
    }

    protected void goBack() {
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    @Override
    public void onClose() {
        if (this.minecraft == null) {
            return;
        }

        if (this.parent != null) {
            this.minecraft.setScreenAndShow(this.parent);
        } else {
            this.minecraft.setScreenAndShow(null);
        }
    }

    /**
     * Returning false keeps a single-player world running while these screens are open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
