/*
 * Shows the shop's main menu: a scaled panel with a title, a prompt, a buy button, a sell button
 * and a gear button that asks the server for admin settings. The buy and sell buttons open
 * BuyShopScreen or SellShopScreen and hand them the item lists, balance, scale setting and enable
 * flags taken from the received payload. When the payload marks the shop disabled, init adds no
 * widgets, so only the panel and its texts are shown. Every size is recomputed from the window and
 * the scale setting on each call.
 */
package com.example.moneymod.client.gui.shop;

import com.example.moneymod.client.gui.widgets.ShopButton;
import com.example.moneymod.network.admin.OpenAdminSettingsRequestPayload;
import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds nothing but the payload; all layout is derived from it and the window size.
 */
public class ShopScreen extends Screen {
    private static final int PANEL_COLOR = 0xFF9A9A9A;
    private static final int PANEL_DARK = 0xFF5F5F5F;
    private static final int PANEL_LIGHT = 0xFFC6C6C6;

    private final OpenShopPayload shopData;

    public ShopScreen() {
        // The no-argument constructor builds a payload with empty buy and sell lists.
        this(new OpenShopPayload(0L, 100, true, true, true, true, true, List.of(), List.of()));
    }

    public ShopScreen(OpenShopPayload shopData) {
        super(Component.translatable("gui.moneymod.shop"));
        this.shopData = shopData;
    }

    @Override
    protected void init() {
        // Returning before any widget is added leaves a disabled shop with no buttons at all,
        // including the gear button.
        if (!shopData.shopEnabled()) {
            return;
        }

        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        double scale = scaleFactor();
        int sidePadding = (int) Math.round(20.0 * scale);
        // Buttons span the panel width minus 20 scaled on each side.
        int buttonWidth = panelWidth - sidePadding * 2;
        // For positive factors the second term is always at least the first, so the height is 26
        // scaled, e.g. 13 at factor 0.50. The gap works the same way and comes to 12 scaled.
        int buttonHeight = Math.max((int) Math.round(13.0 * scale), (int) Math.round(26.0 * scale));
        int buttonGap = Math.max((int) Math.round(6.0 * scale), (int) Math.round(12.0 * scale));
        int firstButtonX = panelX + sidePadding;
        int firstButtonY = panelY + (int) Math.round(64.0 * scale);

        ShopButton buyButton = new ShopButton(
                firstButtonX,
                firstButtonY,
                buttonWidth,
                buttonHeight,
                Component.translatable("gui.moneymod.buy"),
                true,
                scale,
                button -> {
                    // The handler checks the flag again before opening the buy screen, besides the
                    // button being set inactive below.
                    if (!shopData.buyEnabled()) {
                        return;
                    }
                    openScreen(new BuyShopScreen(
                            shopData.buyItems(),
                            shopData.sellItems(),
                            shopData.balance(),
                            shopData.shopGuiScale(),
                            shopData.buyEnabled(),
                            shopData.sellEnabled()
                    ));
                }
        );
        buyButton.active = shopData.buyEnabled();
        addRenderableWidget(buyButton);

        // The sell button sits one button height plus one gap below the buy button.
        ShopButton sellButton = new ShopButton(
                firstButtonX,
                firstButtonY + buttonHeight + buttonGap,
                buttonWidth,
                buttonHeight,
                Component.translatable("gui.moneymod.sell"),
                false,
                scale,
                button -> {
                    // Same repeated flag check as for buying.
                    if (!shopData.sellEnabled()) {
                        return;
                    }
                    openScreen(new SellShopScreen(
                            shopData.buyItems(),
                            shopData.sellItems(),
                            shopData.balance(),
                            shopData.shopGuiScale(),
                            shopData.buyEnabled(),
                            shopData.sellEnabled()
                    ));
                }
        );
        sellButton.active = shopData.sellEnabled();
        addRenderableWidget(sellButton);

        // The gear button is a plain button, 20 scaled square, placed 4 scaled in from the panel's
        // right edge and 8 scaled down from its top.
        addRenderableWidget(Button.builder(Component.literal("⚙"), button -> requestAdminSettings())
                .bounds(panelX + panelWidth - (int) Math.round(24.0 * scale), panelY + (int) Math.round(8.0 * scale), (int) Math.round(20.0 * scale), (int) Math.round(20.0 * scale))
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        double scale = scaleFactor();
        // The panel and texts are drawn before super, so the buttons render on top of them.
        drawPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.shop"), panelX + panelWidth / 2, panelY + (int) Math.round(20.0 * scale), 0xFFFFFFFF);
        guiGraphics.horizontalLine(panelX + (int) Math.round(12.0 * scale), panelX + panelWidth - (int) Math.round(12.0 * scale), panelY + (int) Math.round(34.0 * scale), PANEL_LIGHT);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.choose_action"), panelX + panelWidth / 2, panelY + (int) Math.round(48.0 * scale), 0xFFD0D0D0);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.outline(x, y, width, height, PANEL_DARK);
        guiGraphics.horizontalLine(x + 1, x + width - 2, y + 1, PANEL_LIGHT);
        guiGraphics.verticalLine(x + 1, y + 1, y + height - 2, PANEL_LIGHT);
    }

    private void openScreen(Screen screen) {
        if (minecraft != null) {
            minecraft.setScreenAndShow(screen);
        }
    }

    private double scaleFactor() {
        // 0 selects the scale automatically; 1 to 4 pick 0.50, 1.00, 1.05 or 1.10, and any other
        // value gives 1.00.
        int scale = shopData.shopGuiScale() == 0 ? automaticGuiScale() : shopData.shopGuiScale();
        return switch (scale) {
            case 1 -> 0.50;
            case 2 -> 1.00;
            case 3 -> 1.05;
            case 4 -> 1.10;
            default -> 1.00;
        };
    }

    private int automaticGuiScale() {
        // The reference panel here is 390 by 150, this screen's largest base size. A 420 by 180
        // window rejects 4 and 3 by width and returns 2, since 390 by 150 fits in 408 by 168.
        for (int scale = 4; scale >= 1; scale--) {
            double factor = switch (scale) {
                case 1 -> 0.50;
                case 2 -> 1.00;
                case 3 -> 1.05;
                case 4 -> 1.10;
                default -> 1.00;
            };
            int testWidth = (int) Math.round(390.0 * factor);
            int testHeight = (int) Math.round(150.0 * factor);
            if (testWidth <= width - 12 && testHeight <= height - 12) {
                return scale;
            }
        }

        return 1;
    }

    private int panelWidth() {
        // The base width is held between 260 and 390 before scaling; a 300-wide window gives
        // max(260, 272) = 272.
        int baseWidth = Math.min(390, Math.max(260, width - 28));
        return (int) Math.round(baseWidth * scaleFactor());
    }

    private int panelHeight() {
        // The base height is held between 120 and 150, then scaled like the width.
        int baseHeight = Math.min(150, Math.max(120, height - 12));
        return (int) Math.round(baseHeight * scaleFactor());
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        // Keeps at least 6 pixels above the panel even when it is taller than the window.
        return Math.max(6, (height - panelHeight()) / 2);
    }

    private void requestAdminSettings() {
        // Only sends the request to the server; no screen is opened or changed here.
        ClientPlayNetworking.send(OpenAdminSettingsRequestPayload.INSTANCE);
    }
}
