/*
 * Lets the player type a name for a new account and sends it to the server. Cancel returns to the
 * parent screen.
 */
package com.example.moneymod.client.gui.banking;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.account.CreateAccountPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateAccountScreen extends MoneyScreen {

    private EditBox nameBox;

    public CreateAccountScreen(Screen parent) {
        super(parent, Component.translatable("gui.moneymod.new_account"));
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // Field width is the screen width minus 40, clamped to 180–260, and each button gets at
        // most half of it less the gap: at 180, the buttons are 85 px, filling 85 + 10 + 85 = 180.
        int width = Math.min(260, Math.max(180, this.width - 40));
        int buttonWidth = Math.min(100, (width - 10) / 2);
        int buttonGap = 10;

        nameBox = createTextField(centerX - width / 2, centerY - 10, width, 32, "", Component.translatable("gui.moneymod.account_name"));

        addButton(centerX - width / 2, centerY + 25, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.create"), button -> {
            // The name is trimmed and blank input is ignored. After a valid name is sent, this
            // screen stays open rather than going back, unlike the rename screen.
            String name = nameBox.getValue().trim();
            if (name.isEmpty()) {
                return;
            }
            ClientPlayNetworking.send(new CreateAccountPayload(name));
        });
        addButton(centerX - width / 2 + buttonWidth + buttonGap, centerY + 25, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.cancel"), button -> goBack());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }
}
