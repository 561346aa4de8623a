/*
 * Builds the admin settings hub: a centred GUI-scale button, optional banking and shop buttons
 * gated by permission flags in the OpenAdminSettingsPayload, and a cancel button. Each option
 * opens a sub-screen with this screen as its parent and passes the same payload along, so the
 * sub-screens can return here.
 */
package com.example.moneymod.client.gui.admin;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.client.gui.settings.GuiSettingsScreen;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;

import net.minecraft.network.chat.Component;

public class AdminMainScreen extends MoneyScreen {
    private final OpenAdminSettingsPayload payload;

    public AdminMainScreen(OpenAdminSettingsPayload payload) {
        // Null parent: this screen is the top of the admin menu chain, so closing it leaves the
        // GUI entirely.
        super(null, Component.translatable("gui.moneymod.settings"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        // Clamped to 70..100. At the minimum panel width of 280, panelWidth / 4 is 70, so buttons
        // are 70 wide; a 420 panel gives 105, which is capped to 100.
        int buttonWidth = Math.min(100, Math.max(70, panelWidth / 4));
        int buttonHeight = BUTTON_HEIGHT;
        int y = panelY + 32;

        addButton(
                panelX + panelWidth / 2 - buttonWidth / 2,
                y,
                buttonWidth,
                buttonHeight,
                Component.translatable("admin.moneymod.admin_gui_scale"),
                button -> openGuiScaleOptions());

        // Banking and shop share the second row, centred on the left and right quarter points; if
        // one is hidden, the other keeps its position.
        if (payload.canEditBanking()) {
            addButton(
                    panelX + panelWidth / 4 - buttonWidth / 2,
                    y + buttonHeight + 8,
                    buttonWidth,
                    buttonHeight,
                    Component.translatable("gui.moneymod.banking"),
                    button -> openBankingOptions());
        }

        if (payload.canEditShop()) {
            addButton(
                    panelX + 3 * panelWidth / 4 - buttonWidth / 2,
                    y + buttonHeight + 8,
                    buttonWidth,
                    buttonHeight,
                    Component.translatable("gui.moneymod.shop"),
                    button -> openShopOptions());
        }

        addButton(
                panelX + panelWidth / 2 - 50,
                panelY + panelHeight - 32,
                100,
                buttonHeight,
                Component.translatable("gui.moneymod.cancel"),
                button -> closeScreen());
    }

    @Override
    protected int panelWidth() {
        // Follows the window width minus a 14-pixel margin on each side, kept between 280 and 420;
        // a 300-wide window gives 280.
        return Math.min(420, Math.max(280, this.width - 28));
    }

    @Override
    protected int panelHeight() {
        // Same idea vertically, kept between 160 and 220; a 200-high window gives 188.
        return Math.min(220, Math.max(160, this.height - 12));
    }

    private void openGuiScaleOptions() {
        if (this.minecraft == null) {
            return;
        }
        this.minecraft.setScreenAndShow(new GuiSettingsScreen(this, payload));
    }

    private void openBankingOptions() {
        if (this.minecraft == null) {
            return;
        }
        this.minecraft.setScreenAndShow(new AdminBankingSettingsScreen(this, payload));
    }

    private void openShopOptions() {
        if (this.minecraft == null) {
            return;
        }
        this.minecraft.setScreenAndShow(new AdminShopSettingsScreen(this, payload));
    }

    private void closeScreen() {
        if (this.minecraft != null) {
            // Setting no screen closes the menu and returns to the game.
            this.minecraft.setScreenAndShow(null);
        }
    }
}
