/*
 * Builds an admin screen that shows the shop's on/off settings as toggle buttons and lists the buy
 * and sell items side by side in two scrollable columns, all read from the payload it was opened
 * with. Each toggle sends an AdminActionPayload carrying the negated current flag, and each item
 * row opens AdminShopItemEditorScreen with this screen as its parent. The panel, column, list and
 * scrollbar geometry is recomputed the same way in init, rendering, clicking, dragging and
 * scrolling, so a layout change must be made in every copy. The two scroll offsets are the state
 * they share: wheel and drag handlers change them and then re-run init, which clamps them, while
 * rendering and clicking read them to decide which rows are visible.
 */
package com.example.moneymod.client.gui.admin;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.admin.AdminActionPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;
import com.example.moneymod.network.shop.OpenShopPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class AdminShopSettingsScreen extends MoneyScreen {
    /**
     * Snapshot of the settings flags and item lists. Nothing here modifies it, so every label and
     * row reflects the values it held when the screen was built.
     */
    private final OpenAdminSettingsPayload payload;
    /**
     * Set only when a press lands on that column's scrollbar thumb, and cleared by any mouse
     * release.
     */
    private boolean draggingBuyScrollbar = false;
    private boolean draggingSellScrollbar = false;
    /**
     * Index of the first visible row in each list. init caps it at the list's maximum scroll, and
     * the wheel handler keeps it from going below zero.
     */
    private int buyScrollOffset = 0;
    private int sellScrollOffset = 0;
    private static final int LIST_ITEM_HEIGHT = 22;
    private static final int LIST_HEADER_HEIGHT = 24;
    private static final int SETTINGS_TOP = 20;
    private static final int SETTINGS_SPACING = 24;
    /**
     * Used together with SETTINGS_TOP, so the list header sits 118 - 20 = 98 pixels below the
     * panel top.
     */
    private static final int LIST_TOP = 118;
    private static final int ADD_BUTTON_OFFSET = 18;
    private static final int ADD_BUTTON_HEIGHT = 20;
    /**
     * 18 + 20 + 4 = 42: rows start below the add buttons, with a 4 pixel gap.
     */
    private static final int LIST_START_OFFSET = ADD_BUTTON_OFFSET + ADD_BUTTON_HEIGHT + 4;
    private static final int GEAR_SIZE = 16;

    /**
     * The parent screen is handed to MoneyScreen along with the translated title.
     */
    public AdminShopSettingsScreen(Screen parent, OpenAdminSettingsPayload payload) {
        super(parent, Component.translatable("admin.moneymod.admin_shop_settings"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Panel geometry. The same formulas are repeated in the render and input handlers, so hit
        // areas line up with what is drawn.
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        // Keeps the panel at least 6 pixels from the top edge when the window is shorter than the
        // panel.
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        int contentWidth = Math.max(180, panelWidth - 32);
        int leftX = panelX + 16;
        int listTop = panelY + LIST_TOP - SETTINGS_TOP;
        int listBottom = panelY + panelHeight - 34;
        // Two equal columns with a 12 pixel gap between them; a contentWidth of 300 gives columns
        // 144 wide.
        int columnWidth = (contentWidth - 12) / 2;

        int addButtonY = listTop + ADD_BUTTON_OFFSET;
        int listContentTop = listTop + LIST_START_OFFSET;
        int listContentHeight = Math.max(0, listBottom - listContentTop);
        // The track keeps a minimum height of 16 even if the list area shrinks to nothing, so row
        // and thumb arithmetic never works on zero.
        int trackHeight = Math.max(16, listContentHeight);
        // Only whole rows count. A 150 pixel track holds 150 / 22 = 6 rows, and there is always at
        // least 1.
        int visibleRows = Math.max(1, trackHeight / LIST_ITEM_HEIGHT);

        int buyItems = this.payload.buyItems().size();
        int sellItems = this.payload.sellItems().size();
        // With 10 items and 6 visible rows, the offset can reach 4, which shows the last six
        // items. Lists that fit get a maximum of 0.
        int buyMaxScroll = Math.max(0, buyItems - visibleRows);
        int sellMaxScroll = Math.max(0, sellItems - visibleRows);
        // Re-clamping here matters because the drag and wheel handlers call init after every
        // change, and a resize can also change visibleRows.
        this.buyScrollOffset = Math.min(this.buyScrollOffset, buyMaxScroll);
        this.sellScrollOffset = Math.min(this.sellScrollOffset, sellMaxScroll);

    // The settings grid starts 4 pixels below the divider line that rendering draws at
    // SETTINGS_TOP.
    int settingsStartY = panelY + SETTINGS_TOP + 4;
    int leftSettingsX = leftX;
    int rightSettingsX = leftX + columnWidth + 12;
    int settingsWidth = columnWidth;

    // Row 0
    this.addButton(leftSettingsX, settingsStartY, settingsWidth, BUTTON_HEIGHT,
        Component.translatable("admin.moneymod.shop_enabled", Component.translatable(this.payload.shopEnabled() ? "admin.moneymod.state_on" : "admin.moneymod.state_off")),
        btn -> ClientPlayNetworking.send(new AdminActionPayload("setShopEnabled", "", "", 0, !this.payload.shopEnabled())));
    // Like its row neighbour, this button sends the action name with two empty strings, 0, and the
    // inverse of the flag. The label is taken from the payload, so it does not change when
    // clicked.
    this.addButton(rightSettingsX, settingsStartY, settingsWidth, BUTTON_HEIGHT,
        Component.translatable("admin.moneymod.buy_confirmation", Component.translatable(this.payload.buyConfirmation() ? "admin.moneymod.state_on" : "admin.moneymod.state_off")),
        btn -> ClientPlayNetworking.send(new AdminActionPayload("setBuyConfirmation", "", "", 0, !this.payload.buyConfirmation())));

    // Each settings row sits 24 pixels below the previous one.
    settingsStartY += SETTINGS_SPACING;

    // Row 1
    this.addButton(leftSettingsX, settingsStartY, settingsWidth, BUTTON_HEIGHT,
        Component.translatable("admin.moneymod.buy_enabled", Component.translatable(this.payload.buyEnabled() ? "admin.moneymod.state_on" : "admin.moneymod.state_off")),
        btn -> ClientPlayNetworking.send(new AdminActionPayload("setBuyEnabled", "", "", 0, !this.payload.buyEnabled())));
    this.addButton(rightSettingsX, settingsStartY, settingsWidth, BUTTON_HEIGHT,
        Component.translatable("admin.moneymod.sell_confirmation", Component.translatable(this.payload.sellConfirmation() ? "admin.moneymod.state_on" : "admin.moneymod.state_off")),
        btn -> ClientPlayNetworking.send(new AdminActionPayload("setSellConfirmation", "", "", 0, !this.payload.sellConfirmation())));

    settingsStartY += SETTINGS_SPACING;

    // Row 2
    this.addButton(leftSettingsX, settingsStartY, settingsWidth, BUTTON_HEIGHT,
        Component.translatable("admin.moneymod.sell_enabled", Component.translatable(this.payload.sellEnabled() ? "admin.moneymod.state_on" : "admin.moneymod.state_off")),
        btn -> ClientPlayNetworking.send(new AdminActionPayload("setSellEnabled", "", "", 0, !this.payload.sellEnabled())));

        // Both add buttons open the editor with an empty item id and price 0; the boolean picks
        // buy or sell mode.
        this.addButton(leftX, addButtonY, columnWidth, ADD_BUTTON_HEIGHT, Component.translatable("admin.moneymod.admin_add_buy_item"),
            btn -> openShopItemEditor(true, "", 0));
        this.addButton(leftX + columnWidth + 12, addButtonY, columnWidth, ADD_BUTTON_HEIGHT, Component.translatable("admin.moneymod.admin_add_sell_item"),
            btn -> openShopItemEditor(false, "", 0));

        // A full-width button 32 pixels above the panel bottom, just below the list area, which
        // ends 34 pixels above it.
        this.addButton(leftX, panelY + panelHeight - 32, contentWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.cancel"),
            btn -> goBack());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        // The parent's rendering runs first, so the lists and scrollbars are painted over it.
        super.extractRenderState(guiGraphics, mouseX, mouseY, delta);
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        int contentWidth = Math.max(180, panelWidth - 32);
        int leftX = panelX + 16;
        int listTop = panelY + LIST_TOP - SETTINGS_TOP;
        int listBottom = panelY + panelHeight - 34;
            int listContentTop = listTop + LIST_START_OFFSET;
            int listContentHeight = Math.max(0, listBottom - listContentTop);
            int trackTop = listContentTop;
            int trackHeight = Math.max(16, listContentHeight);
            int columnWidth = (contentWidth - 12) / 2;
            int visibleRows = Math.max(1, trackHeight / LIST_ITEM_HEIGHT);
            int buyItems = this.payload.buyItems().size();
            int sellItems = this.payload.sellItems().size();
            int buyMaxScroll = Math.max(0, buyItems - visibleRows);
            int sellMaxScroll = Math.max(0, sellItems - visibleRows);
            // Each scrollbar is 6 pixels wide and starts 8 pixels before the column's right edge.
            // It fits in the 10 pixel strip left free by the row background, with a 2 pixel gap.
            int buyScrollX = leftX + columnWidth - 8;
            int sellScrollX = leftX + columnWidth + 12 + columnWidth - 8;

        // When a list fits without scrolling, its thumb fills the whole track.
        int buyThumbHeight = trackHeight;
        int sellThumbHeight = trackHeight;
        if (buyMaxScroll > 0) {
            // The thumb is sized in proportion to the visible part of the list. For a 150 pixel
            // track, 6 visible rows and 10 items, it is 150 * 6 / 10 = 90 pixels, never below 8
            // and never above the track.
            buyThumbHeight = Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, buyItems))));
        }
        if (sellMaxScroll > 0) {
            sellThumbHeight = Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, sellItems))));
        }
        // The thumb moves over the free track length in steps of the offset, using integer
        // division. With a 150 track, a 90 thumb, offset 2 and a maximum of 4, it sits 60 * 2 / 4
        // = 30 pixels down.
        int buyThumbY = trackTop + (buyMaxScroll > 0 && trackHeight > buyThumbHeight ? (trackHeight - buyThumbHeight) * buyScrollOffset / buyMaxScroll : 0);
        int sellThumbY = trackTop + (sellMaxScroll > 0 && trackHeight > sellThumbHeight ? (trackHeight - sellThumbHeight) * sellScrollOffset / sellMaxScroll : 0);
        // Divider line separating the title area from the settings grid.
        guiGraphics.horizontalLine(panelX + 12, panelX + panelWidth - 12, panelY + SETTINGS_TOP, 0xFF6F6F6F);
        guiGraphics.text(this.font, Component.translatable("admin.moneymod.buy_items"), leftX, listTop, 0xFFFFCC55);
        guiGraphics.text(this.font, Component.translatable("admin.moneymod.sell_items"), leftX + columnWidth + 12, listTop, 0xFFFFCC55);

        // Dark background covering the whole buy list area, with rows drawn on top of it.
        guiGraphics.fill(leftX, listContentTop, leftX + columnWidth - 10, listBottom, 0xC0101010);
        int buyY = listContentTop;
        // Drawing starts at the scroll offset and stops at the end of the list, or when the next
        // row would cross listBottom. A row that only partly fits is never drawn.
        for (int i = buyScrollOffset; i < buyItems && buyY + LIST_ITEM_HEIGHT <= listBottom; i++, buyY += LIST_ITEM_HEIGHT) {
            OpenShopPayload.ShopItem item = this.payload.buyItems().get(i);
            boolean hovered = mouseX >= leftX && mouseX <= leftX + columnWidth - 10 && mouseY >= buyY && mouseY <= buyY + LIST_ITEM_HEIGHT;
            guiGraphics.fill(leftX, buyY, leftX + columnWidth - 10, buyY + LIST_ITEM_HEIGHT, hovered ? 0xFF3A3A3A : 0xE0282828);
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.parse(item.itemId());
            // An id missing from the item registry falls back to a barrier icon, so the row still
            // renders.
            java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.item.Item>> maybeItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
            final net.minecraft.world.item.ItemStack stack;
            if (maybeItem.isPresent()) {
                stack = maybeItem.get().value().getDefaultInstance();
            } else {
                stack = net.minecraft.world.item.Items.BARRIER.getDefaultInstance();
            }
            guiGraphics.item(stack, leftX + 3, buyY + 3);
            int maxNameWidth = columnWidth / 2;
            String raw = stack.getHoverName().getString();
            String display = raw;
            while (this.font.width(display + "...") > maxNameWidth && display.length() > 1) display = display.substring(0, display.length() - 1);
            if (!display.equals(raw)) display = display + "...";
            guiGraphics.text(this.font, display, leftX + 24, buyY + 7, 0xFFFFFFFF);
            String priceText = "$" + item.price();
            // The price is right-aligned so it ends 42 pixels before the column edge, leaving
            // space for the gear glyph.
            int priceX = leftX + columnWidth - 42 - this.font.width(priceText); // leave room for gear
            guiGraphics.text(this.font, priceText, priceX, buyY + 7, 0xFFFFCC55);
            // gear button
            int gearX = leftX + columnWidth - 22;
            int gearY = buyY + 7; // center vertically within row
            // The gear's hover box extends 2 pixels before the glyph and 10 after it on each axis.
            boolean gearHovered = mouseX >= gearX - 2 && mouseX <= gearX + 10 && mouseY >= gearY - 2 && mouseY <= gearY + 10;
            int gearColor = gearHovered ? 0xFFFFCC55 : 0xFFFFFFFF;
            guiGraphics.text(this.font, Component.literal("⚙"), gearX, gearY, gearColor);
            // Uses the same test as the row highlight, so hovering anywhere on a row shows the
            // item tooltip.
            if (mouseX >= leftX && mouseX <= leftX + columnWidth - 10 && mouseY >= buyY && mouseY <= buyY + LIST_ITEM_HEIGHT) {
                guiGraphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        }

        // The sell column starts after the first column and the 12 pixel gap.
        int sellX = leftX + columnWidth + 12;
        guiGraphics.fill(sellX, listContentTop, sellX + columnWidth - 10, listBottom, 0xC0101010);
        int sellY = listContentTop;
        // Mirrors the buy loop, but uses the sell offset and the sell column's x position.
        for (int i = sellScrollOffset; i < sellItems && sellY + LIST_ITEM_HEIGHT <= listBottom; i++, sellY += LIST_ITEM_HEIGHT) {
            OpenShopPayload.ShopItem item = this.payload.sellItems().get(i);
            int rx = leftX + columnWidth + 12;
            boolean hovered = mouseX >= rx && mouseX <= rx + columnWidth - 10 && mouseY >= sellY && mouseY <= sellY + LIST_ITEM_HEIGHT;
            guiGraphics.fill(rx, sellY, rx + columnWidth - 10, sellY + LIST_ITEM_HEIGHT, hovered ? 0xFF3A3A3A : 0xE0282828);
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.parse(item.itemId());
            java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.item.Item>> maybeItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
            final net.minecraft.world.item.ItemStack stack;
            if (maybeItem.isPresent()) {
                stack = maybeItem.get().value().getDefaultInstance();
            } else {
                stack = net.minecraft.world.item.Items.BARRIER.getDefaultInstance();
            }
            guiGraphics.item(stack, rx + 3, sellY + 3);
            int maxNameWidth = columnWidth / 2;
            String raw = stack.getHoverName().getString();
            String display = raw;
            while (this.font.width(display + "...") > maxNameWidth && display.length() > 1) display = display.substring(0, display.length() - 1);
            if (!display.equals(raw)) display = display + "...";
            guiGraphics.text(this.font, display, rx + 24, sellY + 7, 0xFFFFFFFF);
            String priceText = "$" + item.price();
            int priceX = rx + columnWidth - 42 - this.font.width(priceText);
            guiGraphics.text(this.font, priceText, priceX, sellY + 7, 0xFFFFCC55);
            // gear button for sell item
            int gearX = rx + columnWidth - 22;
            int gearY = sellY + 7; // center vertically within row
            boolean gearHovered = mouseX >= gearX - 2 && mouseX <= gearX + 10 && mouseY >= gearY - 2 && mouseY <= gearY + 10;
            int gearColor = gearHovered ? 0xFFFFCC55 : 0xFFFFFFFF;
            guiGraphics.text(this.font, Component.literal("⚙"), gearX, gearY, gearColor);
            if (mouseX >= rx && mouseX <= rx + columnWidth - 10 && mouseY >= sellY && mouseY <= sellY + LIST_ITEM_HEIGHT) {
                guiGraphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        }

        // Draw scrollbar tracks and thumbs for each column
        guiGraphics.fill(buyScrollX, trackTop, buyScrollX + 6, trackTop + trackHeight, 0xFF1C1C1C);
        // The thumb is drawn after the track so it lies on top.
        guiGraphics.fill(buyScrollX, buyThumbY, buyScrollX + 6, buyThumbY + buyThumbHeight, 0xFF4D4D4D);
        guiGraphics.fill(sellScrollX, trackTop, sellScrollX + 6, trackTop + trackHeight, 0xFF1C1C1C);
        guiGraphics.fill(sellScrollX, sellThumbY, sellScrollX + 6, sellThumbY + sellThumbHeight, 0xFF4D4D4D);
    }

    /**
     * Passes this screen as the editor's parent. The call is skipped when the client is not yet
     * attached.
     */
    private void openShopItemEditor(boolean buyMode, String itemId, int price) {
        if (this.minecraft == null) return;
        this.minecraft.setScreenAndShow(new AdminShopItemEditorScreen(this, buyMode, itemId, price));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Thumb and row positions are recomputed from the current offsets exactly as in rendering,
        // so a click matches what is on screen.
        double mouseX = event.x();
        double mouseY = event.y();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        int contentWidth = Math.max(180, panelWidth - 32);
        int leftX = panelX + 16;
        int listTop = panelY + LIST_TOP - SETTINGS_TOP;
        int listBottom = panelY + panelHeight - 34;
            int listContentTop = listTop + LIST_START_OFFSET;
            int listContentHeight = Math.max(0, listBottom - listContentTop);
            int trackTop = listContentTop;
            int trackHeight = Math.max(16, listContentHeight);
            int columnWidth = (contentWidth - 12) / 2;
            int visibleRows = Math.max(1, trackHeight / LIST_ITEM_HEIGHT);
        int buyItems = this.payload.buyItems().size();
        int sellItems = this.payload.sellItems().size();
        int buyMaxScroll = Math.max(0, buyItems - visibleRows);
        int sellMaxScroll = Math.max(0, sellItems - visibleRows);
            int buyScrollX = leftX + columnWidth - 8;
            int sellScrollX = leftX + columnWidth + 12 + columnWidth - 8;

        int buyThumbHeight = trackHeight;
        int sellThumbHeight = trackHeight;
        if (buyMaxScroll > 0) {
            buyThumbHeight = Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, buyItems))));
        }
        if (sellMaxScroll > 0) {
            sellThumbHeight = Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, sellItems))));
        }
        int buyThumbY = trackTop + (buyMaxScroll > 0 && trackHeight > buyThumbHeight ? (trackHeight - buyThumbHeight) * buyScrollOffset / buyMaxScroll : 0);
        int sellThumbY = trackTop + (sellMaxScroll > 0 && trackHeight > sellThumbHeight ? (trackHeight - sellThumbHeight) * sellScrollOffset / sellMaxScroll : 0);

        // Only a press on the thumb itself starts a drag; a press elsewhere on the track falls
        // through to the checks below.
        if (mouseX >= buyScrollX && mouseX <= buyScrollX + 6 && mouseY >= buyThumbY && mouseY <= buyThumbY + buyThumbHeight) {
            draggingBuyScrollbar = true;
            return true;
        }
        if (mouseX >= sellScrollX && mouseX <= sellScrollX + 6 && mouseY >= sellThumbY && mouseY <= sellThumbY + sellThumbHeight) {
            draggingSellScrollbar = true;
            return true;
        }

        int buyRowY = listContentTop;
        // Only the rows rendering draws are tested, using the same start index and the same stop
        // rule at listBottom.
        for (int i = buyScrollOffset; i < buyItems && buyRowY + LIST_ITEM_HEIGHT <= listBottom; i++, buyRowY += LIST_ITEM_HEIGHT) {
            OpenShopPayload.ShopItem item = this.payload.buyItems().get(i);
            // whole-row click
            if (mouseX >= leftX && mouseX <= leftX + columnWidth - 10 && mouseY >= buyRowY && mouseY <= buyRowY + LIST_ITEM_HEIGHT) {
                // Opens the editor with the item's current id and price, in buy mode.
                this.openShopItemEditor(true, item.itemId(), item.price());
                return true;
            }
            // specific gear click area
            int gearX = leftX + columnWidth - 22;
            int gearY = buyRowY + 7;
            if (mouseX >= gearX - 2 && mouseX <= gearX + 10 && mouseY >= gearY - 2 && mouseY <= gearY + 10) {
                this.openShopItemEditor(true, item.itemId(), item.price());
                return true;
            }
        }

        int sellRowY = listContentTop;
        for (int i = sellScrollOffset; i < sellItems && sellRowY + LIST_ITEM_HEIGHT <= listBottom; i++, sellRowY += LIST_ITEM_HEIGHT) {
            OpenShopPayload.ShopItem item = this.payload.sellItems().get(i);
            int rx = leftX + columnWidth + 12;
            // The sell equivalent of the buy row test, opening the editor in sell mode.
            if (mouseX >= rx && mouseX <= rx + columnWidth - 10 && mouseY >= sellRowY && mouseY <= sellRowY + LIST_ITEM_HEIGHT) {
                this.openShopItemEditor(false, item.itemId(), item.price());
                return true;
            }
            int gearX = rx + columnWidth - 22;
            int gearY = sellRowY + 7;
            if (mouseX >= gearX - 2 && mouseX <= gearX + 10 && mouseY >= gearY - 2 && mouseY <= gearY + 10) {
                this.openShopItemEditor(false, item.itemId(), item.price());
                return true;
            }
        }

        // Clicks that hit no thumb or row go to the parent implementation, where the buttons
        // receive them.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Only the vertical position matters for these vertical scrollbars.
        double mouseY = event.y();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        int contentWidth = Math.max(180, panelWidth - 32);
        int leftX = panelX + 16;
        int listTop = panelY + LIST_TOP - SETTINGS_TOP;
        int listBottom = panelY + panelHeight - 34;
        int listContentTop = listTop + LIST_START_OFFSET;
        int listContentHeight = Math.max(0, listBottom - listContentTop);
        int trackTop = listContentTop;
        int trackHeight = Math.max(16, listContentHeight);
        int columnWidth = (contentWidth - 12) / 2;
        int visibleRows = Math.max(1, trackHeight / LIST_ITEM_HEIGHT);
        int buyItems = this.payload.buyItems().size();
        int sellItems = this.payload.sellItems().size();
        int buyMaxScroll = Math.max(0, buyItems - visibleRows);
        int sellMaxScroll = Math.max(0, sellItems - visibleRows);
        // Dragging has no effect when the list fits, because the maximum scroll of 0 fails this
        // test.
        if (this.draggingBuyScrollbar && buyMaxScroll > 0) {
            // Maps the pointer so that the thumb's centre follows it: the top of the track and
            // half the thumb height are subtracted, and the result is divided by the free track
            // length. With a 150 track, a 90 thumb and the pointer 75 pixels down, (75 - 45) / 60
            // = 0.5.
            double rel = (mouseY - trackTop - Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, buyItems)))) / 2.0) / Math.max(1, trackHeight - Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, buyItems)))));
            // Clamping makes the offset stick at the ends when the pointer moves beyond the track.
            rel = Math.max(0.0, Math.min(1.0, rel));
            // Continuing the example, round(0.5 * 4) = 2.
            this.buyScrollOffset = (int) Math.round(rel * buyMaxScroll);
            // The widgets are rebuilt through init, which also re-clamps the offsets.
            this.clearWidgets();
            this.init();
            return true;
        }
        if (this.draggingSellScrollbar && sellMaxScroll > 0) {
            // Same mapping as for the buy thumb, using the sell item count.
            double rel = (mouseY - trackTop - Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, sellItems)))) / 2.0) / Math.max(1, trackHeight - Math.max(8, Math.min(trackHeight, (int) ((trackHeight * visibleRows) / (double) Math.max(1, sellItems)))));
            rel = Math.max(0.0, Math.min(1.0, rel));
            this.sellScrollOffset = (int) Math.round(rel * sellMaxScroll);
            this.clearWidgets();
            this.init();
            return true;
        }
        // Drags when no scrollbar is active go to the parent implementation.
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends both drags, wherever the pointer is.
        this.draggingBuyScrollbar = false;
        this.draggingSellScrollbar = false;
        // The release is still passed on so widgets can handle it.
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDX, double scrollDY) {
        // Same geometry as the other handlers. Only the column bounds and the row count are needed
        // here.
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.width - panelWidth) / 2;
        int panelY = Math.max(6, (this.height - panelHeight) / 2);
        int contentWidth = Math.max(180, panelWidth - 32);
        int leftX = panelX + 16;
        int listTop = panelY + LIST_TOP - SETTINGS_TOP;
        int listBottom = panelY + panelHeight - 34;
        int listContentTop = listTop + LIST_START_OFFSET;
        int listContentHeight = Math.max(0, listBottom - listContentTop);
        int trackHeight = Math.max(16, listContentHeight);
        int columnWidth = (contentWidth - 12) / 2;
        int visibleRows = Math.max(1, trackHeight / LIST_ITEM_HEIGHT);
        int buyLeftX = leftX;
        int buyRightX = buyLeftX + columnWidth;
        int sellLeftX = leftX + columnWidth + 12;
        // if hovering over buy column
        if (mouseX >= buyLeftX && mouseX <= buyRightX && mouseY >= listTop && mouseY <= listBottom) {
            // The maximum is derived here from the list size, not the stored field, so the
            // increment below cannot pass the last page.
            int buyMaxScroll = Math.max(0, this.payload.buyItems().size() - visibleRows);
            // A positive vertical delta, usually the wheel moving up, moves one row toward the top
            // and stops at 0. A negative delta moves one row down, capped at the maximum, and a
            // zero delta leaves the offset alone.
            if (scrollDY > 0) this.buyScrollOffset = Math.max(0, this.buyScrollOffset - 1);
            else if (scrollDY < 0) this.buyScrollOffset = Math.min(buyMaxScroll, this.buyScrollOffset + 1);
            // Rebuilding through init keeps the widgets and clamping consistent, just as dragging
            // does.
            this.clearWidgets();
            this.init();
            return true;
        }
        // Same handling for the sell column, which starts after the 12 pixel gap.
        if (mouseX >= sellLeftX && mouseX <= sellLeftX + columnWidth && mouseY >= listTop && mouseY <= listBottom) {
            int sellMaxScroll = Math.max(0, this.payload.sellItems().size() - visibleRows);
            if (scrollDY > 0) this.sellScrollOffset = Math.max(0, this.sellScrollOffset - 1);
            else if (scrollDY < 0) this.sellScrollOffset = Math.min(sellMaxScroll, this.sellScrollOffset + 1);
            this.clearWidgets();
            this.init();
            return true;
        }
        // Wheel events outside both columns go to the parent implementation.
        return super.mouseScrolled(mouseX, mouseY, scrollDX, scrollDY);
    }

    /**
     * Posts a red-styled copy of the message to the local player's chat. Nothing is sent when
     * there is no client or player.
     */
    private void showError(Component message) {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        }
    }
}
