/*
 * Edits the name of the account at an index chosen on the account manager. It sends the new name
 * to the server and returns to the parent on save or cancel.
 */
package com.example.moneymod.client.gui.banking;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.account.RenameAccountPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class RenameAccountScreen extends MoneyScreen {

    /**
     * Set once from the manager's selected index and sent unchanged with the new name.
     */
    private final int accountIndex;
    private EditBox nameBox;

    public RenameAccountScreen(AccountManagerScreen parent, int accountIndex) {
        super(parent, Component.translatable("gui.moneymod.rename_account"));
        this.accountIndex = accountIndex;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int width = Math.min(260, Math.max(180, this.width - 40));
        // Same sizing as account creation: screen width minus 40, clamped to 180–260, with buttons
        // at most 100 px each and a 10 px gap.
        int buttonWidth = Math.min(100, (width - 10) / 2);
        int buttonGap = 10;

        nameBox = createTextField(centerX - width / 2, centerY - 20, width, 32, "", Component.translatable("gui.moneymod.name"));

        addButton(centerX - width / 2, centerY + 20, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.save"), button -> {
            // The name is trimmed and blank input is ignored, leaving the screen open. A valid
            // name is sent, and the screen goes back at once without waiting for a reply.
            String newName = nameBox.getValue().trim();
            if (newName.isBlank()) {
                return;
            }
            ClientPlayNetworking.send(new RenameAccountPayload(accountIndex, newName));
            goBack();
        });
        addButton(centerX - width / 2 + buttonWidth + buttonGap, centerY + 20, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.cancel"), button -> goBack());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }
}
