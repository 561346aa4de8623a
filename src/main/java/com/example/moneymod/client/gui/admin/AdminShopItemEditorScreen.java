/*
 * Implements a form for one shop entry: the item id and price are typed into edit boxes, and a
 * live preview renders the matching registry item. Save validates the input and sends a
 * setBuyPrice or setSellPrice AdminActionPayload. For an existing entry, Remove only raises an
 * in-screen confirmation modal, and that modal's Delete button sends the matching remove action.
 * The modal is drawn in extractRenderState and hit-tested in mouseClicked from the same hard-coded
 * geometry, and while it is showing it swallows every click.
 */
package com.example.moneymod.client.gui.admin;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.admin.AdminActionPayload;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Editor screen for creating or modifying a shop entry (buy or sell).
 * Allows inputting an item identifier and a price. Includes a remove button with confirmation.
 */
public class AdminShopItemEditorScreen extends MoneyScreen {
    /**
     * Chooses between the buy and sell action names for both save and remove.
     */
    private final boolean buyMode;
    /**
     * Never null: a null id from the caller becomes an empty string.
     */
    private final String originalItemId;
    private final int originalPrice;
    /**
     * True only when a non-blank id was passed in; it decides whether the Remove button exists and
     * therefore how the bottom row is laid out.
     */
    private final boolean existingItem;

    private EditBox itemField;
    private EditBox priceField;

    /**
     * When true, extractRenderState draws the delete confirmation modal and mouseClicked routes
     * every click to it.
     */
    private boolean confirmDelete = false;

    public AdminShopItemEditorScreen(Screen parent, boolean buyMode, String itemId, int price) {
        super(parent, Component.translatable(itemId != null && !itemId.isEmpty() ? "admin.moneymod.admin_edit_item" : "admin.moneymod.admin_add_item"));
        this.buyMode = buyMode;
        this.originalItemId = itemId == null ? "" : itemId;
        // Negative prices from the caller are shown as 0.
        this.originalPrice = Math.max(0, price);
        this.existingItem = !originalItemId.isBlank();
    }

    @Override
    protected void init() {
        final int fieldWidth = 252;
        final int startX = CONTENT_PAD_X;
        int topY = 38;

        // Fields: same x for top and bottom
        itemField = createTextField(startX, topY, fieldWidth, 128, originalItemId,
            Component.translatable("admin.moneymod.admin_item_id"));
        priceField = createTextField(startX, topY + 38, fieldWidth, 7, Integer.toString(originalPrice),
            Component.translatable("admin.moneymod.admin_price"));

        // Bottom buttons
        final int buttonY = panelHeight() - 34;
        final int buttonWidth = 110;
        final int buttonGap = 10;
        // With three buttons the row is 3*110 + 2*10 = 350 wide, with two it is 230, and
        // centeredContentX centres that total.
        int buttonCount = existingItem ? 3 : 2;
        int totalButtonsW = buttonCount * buttonWidth + (buttonCount - 1) * buttonGap;
        int buttonsStartX = centeredContentX(totalButtonsW);

        int saveX = buttonsStartX;
        int removeX = saveX + buttonWidth + buttonGap;
        // Cancel takes the third slot (saveX + 240) when Remove is present, otherwise the second
        // slot (saveX + 120).
        int cancelX = saveX + (existingItem ? 2 : 1) * (buttonWidth + buttonGap);

        // Save
        addScaledButton(saveX, buttonY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable("gui.moneymod.save"), button -> sendSave());

        // Remove (if existing)
        if (existingItem) {
            // Remove sends nothing itself; it only sets confirmDelete, so the modal appears on the
            // next frame.
            addScaledButton(removeX, buttonY, buttonWidth, BUTTON_HEIGHT,
                    Component.translatable("admin.moneymod.admin_remove"), button -> confirmDelete = true);
        }

        // Cancel
        addScaledButton(cancelX, buttonY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable("gui.moneymod.cancel"), button -> goBack());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = panelX();
        int panelY = panelY();

        // Base rendering comes first so the labels, preview and modal are painted over it.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Labels
        guiGraphics.text(font, Component.translatable("admin.moneymod.admin_item_id"), panelX + CONTENT_PAD_X, panelY + CONTENT_Y - 12, 0xFFFFFFFF);
        guiGraphics.text(font, Component.translatable("admin.moneymod.admin_price"), panelX + CONTENT_PAD_X, panelY + CONTENT_Y + 22, 0xFFFFFFFF);

        // Preview box
        final int previewBoxW = 92;
        final int previewBoxH = 66;
        final int previewGap = 12;
        final int fieldWidth = 200;
        // Centres a 304-wide block (200 + 12 + 92) and puts the preview box at its right end, so
        // previewBoxX is startX + 212.
        final int blockWidth = fieldWidth + previewGap + previewBoxW;
        final int startX = centeredContentX(blockWidth);

        final int previewBoxX = startX + fieldWidth + previewGap;
        final int previewBoxY = panelY + CONTENT_Y - 4;
        guiGraphics.fill(previewBoxX, previewBoxY, previewBoxX + previewBoxW, previewBoxY + previewBoxH, 0xC0101010);
        guiGraphics.outline(previewBoxX, previewBoxY, previewBoxW, previewBoxH, 0xFF6F6F6F);

        ItemStack previewStack;
        // Recomputed every frame from the current text so the preview follows typing.
        // Identifier.parse throws on malformed ids and unknown ids give an empty Optional; both
        // cases fall back to a barrier icon.
        try {
            Identifier id = Identifier.parse(itemField.getValue().trim());
            Optional<Holder.Reference<Item>> optional = BuiltInRegistries.ITEM.get(id);
            if (optional.isPresent()) {
                previewStack = optional.get().value().getDefaultInstance();
            } else {
                previewStack = Items.BARRIER.getDefaultInstance();
            }
        } catch (Exception e) {
            previewStack = Items.BARRIER.getDefaultInstance();
        }

        // The icon is drawn 38 pixels into the 92-wide box, roughly centring a 16-pixel item, and
        // its name is centred at x + 46 below it.
        guiGraphics.item(previewStack, previewBoxX + 38, previewBoxY + 10);
        guiGraphics.itemDecorations(font, previewStack, previewBoxX + 38, previewBoxY + 10);
        guiGraphics.centeredText(font, previewStack.getHoverName(), previewBoxX + 46, previewBoxY + 50, 0xFFFFCC55);

        // Confirm delete modal (in-screen)
        if (confirmDelete) {
            // Drawn after everything else, so the full-screen dimming fill covers the form and the
            // modal sits on top of it.
            int modalW = 230;
            int modalH = 95;
            int x = width / 2 - modalW / 2;
            int y = height / 2 - modalH / 2;

            guiGraphics.fill(0, 0, width, height, 0x88000000);
            guiGraphics.fill(x, y, x + modalW, y + modalH, 0xFF2A2A2A);
            guiGraphics.outline(x, y, modalW, modalH, 0xFFFFFFFF);

            guiGraphics.centeredText(font, Component.translatable("admin.moneymod.admin_remove_item_title"), width / 2, y + 10, 0xFFFFFFFF);
            // Shows the current field text rather than the id the screen opened with, because that
            // text is what sendRemove will send.
            guiGraphics.centeredText(font, Component.literal(itemField.getValue()), width / 2, y + 30, 0xFFFFCC55);
            guiGraphics.centeredText(font, Component.translatable("admin.moneymod.admin_confirm_delete_item"), width / 2, y + 48, 0xFFFFFFFF);

            // These button rectangles are repeated in mouseClicked; change both together or clicks
            // will miss the drawn buttons.
            int btnW = 80;
            int btnH = 20;
            int cancelX = x + 18;
            int delX = x + modalW - 18 - btnW;
            int btnY = y + modalH - btnH - 9;

            guiGraphics.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, 0xFF555555);
            guiGraphics.fill(delX, btnY, delX + btnW, btnY + btnH, 0xFFAA3333);
            guiGraphics.outline(cancelX, btnY, btnW, btnH, 0xFFFFFFFF);
            guiGraphics.outline(delX, btnY, btnW, btnH, 0xFFFFFFFF);

            guiGraphics.centeredText(font, Component.translatable("gui.moneymod.cancel"), cancelX + btnW / 2, btnY + 6, 0xFFFFFFFF);
            guiGraphics.centeredText(font, Component.translatable("gui.moneymod.delete"), delX + btnW / 2, btnY + 6, 0xFFFFFFFF);
        }
    }

    private void sendSave() {
        if (minecraft == null) return;
        // Both inputs are trimmed before validation, so an id or price surrounded by spaces is
        // accepted.
        String itemId = itemField.getValue().trim();
        String priceText = priceField.getValue().trim();

        if (itemId.isEmpty()) {
            showError(Component.translatable("admin.moneymod.admin_invalid_item"));
            return;
        }

        // Empty, non-numeric or out-of-int-range prices fail here; zero is allowed, and negatives
        // are rejected just below.
        int price;
        try {
            price = Integer.parseInt(priceText);
        } catch (NumberFormatException ex) {
            showError(Component.translatable("admin.moneymod.admin_invalid_price"));
            return;
        }

        if (price < 0) {
            showError(Component.translatable("admin.moneymod.admin_invalid_price"));
            return;
        }

        // The action name comes from buyMode. The screen stays open after sending, and Cancel is
        // how the admin leaves it.
        ClientPlayNetworking.send(new AdminActionPayload(
                buyMode ? "setBuyPrice" : "setSellPrice",
                itemId,
                "",
                price,
                false
        ));
    }

    /**
     * Reached only from the modal's Delete button. It sends the id currently in the field, which
     * may differ from the one the screen opened with.
     */
    private void sendRemove() {
        if (minecraft == null) return;
        String itemId = itemField.getValue().trim();
        if (itemId.isEmpty()) {
            showError(Component.translatable("admin.moneymod.admin_invalid_item"));
            return;
        }
        ClientPlayNetworking.send(new AdminActionPayload(
                buyMode ? "removeBuyItem" : "removeSellItem",
                itemId,
                "",
                0,
                false
        ));
    }

    /**
     * Errors go to the local player's chat in red; with no player present, the message is dropped.
     */
    private void showError(Component message) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();

        // Modal click handling overrides base screen clicks
        if (confirmDelete) {
            int modalW = 230;
            int modalH = 95;
            int x = width / 2 - modalW / 2;
            int y = height / 2 - modalH / 2;
            int btnW = 80;
            int btnH = 20;
            int cancelX = x + 18;
            int delX = x + modalW - 18 - btnW;
            int btnY = y + modalH - btnH - 9;

            // Hit-testing uses inclusive edges, so a click on a button's outline counts as inside
            // it.
            if (mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                confirmDelete = false;
                return true;
            }
            if (mouseX >= delX && mouseX <= delX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                // The modal is cleared before sending, so it closes whether or not sendRemove's
                // validation passes.
                confirmDelete = false;
                sendRemove();
                return true;
            }
            // click outside modal does nothing (prevent interacting with screen beneath)
            return true;
        }

        // With no modal showing, clicks go to the normal widgets.
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }
}
