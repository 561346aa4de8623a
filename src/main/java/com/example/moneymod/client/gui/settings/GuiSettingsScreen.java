/*
 * Lets the player choose two display scales, one for the money screens and one for the shop,
 * starting from the values carried by OpenAdminSettingsPayload. Each button steps its own scale
 * through 0 to 4, where 0 is labelled auto. Each click sends the server an AdminActionPayload
 * naming the setting and its new value. The money scale is also mirrored into a static field that
 * getGuiScale reads without an instance.
 */
package com.example.moneymod.client.gui.settings;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.admin.AdminActionPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiSettingsScreen extends MoneyScreen {
    /**
     * Allowed scales in cycling order; nextScale wraps from the last one back to the first.
     */
    private static final int[] SCALE_VALUES = new int[]{0, 1, 2, 3, 4};
    private int moneyGuiScale;
    private int shopGuiScale;
    /**
     * Static copy of the money GUI scale, so getGuiScale works without an instance. It is 0 until
     * a money menu or a settings screen is built, and the shop scale is never stored here.
     */
    private static int currentGuiScale = 0;

    public GuiSettingsScreen(Screen parent, OpenAdminSettingsPayload payload) {
        super(parent, Component.translatable("gui.moneymod.gui_settings"));
        this.moneyGuiScale = payload.guiScale();
        this.shopGuiScale = payload.shopGuiScale();
        currentGuiScale = moneyGuiScale;
    }

    @Override
    protected void init() {
        int centerX = panelX() + panelWidth() / 2;
        // panelWidth is never below 300, so panelWidth() - 40 is at least 260 and the button width
        // is always 180.
        int buttonW = Math.min(180, panelWidth() - 40);

        addButton(centerX - buttonW / 2, panelY() + 74, buttonW, BUTTON_HEIGHT, getScaleText(moneyGuiScale), button -> {
            moneyGuiScale = nextScale(moneyGuiScale);
            // Keeps getGuiScale in step with the new value before the server is told.
            currentGuiScale = moneyGuiScale;
            button.setMessage(getScaleText(moneyGuiScale));
            sendScale("setGuiScale", moneyGuiScale);
        });

        addButton(centerX - buttonW / 2, panelY() + 134, buttonW, BUTTON_HEIGHT, getScaleText(shopGuiScale), button -> {
            shopGuiScale = nextScale(shopGuiScale);
            button.setMessage(getScaleText(shopGuiScale));
            sendScale("setShopGuiScale", shopGuiScale);
        });

        addButton(centerX - 50, panelY() + panelHeight() - 32, 100, BUTTON_HEIGHT, Component.translatable("gui.moneymod.back"), button -> goBack());
    }

    public static int getGuiScale() {
        return currentGuiScale;
    }

    public static void setGuiScale(int guiScale) {
        // Writes only the static copy; an open settings screen keeps its own moneyGuiScale and
        // button label.
        currentGuiScale = guiScale;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = panelX() + panelWidth() / 2;
        // The divider at y + 100 sits between the money button at 74 and the shop heading at 112.
        guiGraphics.horizontalLine(panelX() + 24, panelX() + panelWidth() - 24, panelY() + 100, 0xFF404040);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.money_gui"), centerX, panelY() + 52, 0xFFFFFFFF);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.money_gui_description"), centerX, panelY() + 64, 0xFFB0B0B0);

        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.shop_gui"), centerX, panelY() + 112, 0xFFFFFFFF);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.shop_gui_description"), centerX, panelY() + 124, 0xFFB0B0B0);
    }

    /**
     * Finds the current value and returns the next one: 2 gives 3 and 4 wraps to 0. A value
     * outside the table also gives 0.
     */
    private int nextScale(int currentScale) {
        for (int i = 0; i < SCALE_VALUES.length; i++) {
            if (SCALE_VALUES[i] == currentScale) {
                return SCALE_VALUES[(i + 1) % SCALE_VALUES.length];
            }
        }
        return 0;
    }

    private Component getScaleText(int scale) {
        // Zero is shown through the auto translation, and every other scale is shown as a plain
        // number.
        if (scale == 0) {
            return Component.translatable("gui.moneymod.auto");
        }
        return Component.literal(Integer.toString(scale));
    }

    private void sendScale(String action, int scale) {
        // Only the action name and scale vary; the two strings are always empty and the flag is
        // always false for these actions.
        ClientPlayNetworking.send(new AdminActionPayload(action, "", "", scale, false));
    }

    @Override
    protected int panelWidth() {
        // Clamped between 300 and 360 wide.
        return Math.min(360, Math.max(300, width - 28));
    }

    @Override
    protected int panelHeight() {
        // Clamped between 220 and 240 high.
        return Math.min(240, Math.max(220, height - 12));
    }
}
