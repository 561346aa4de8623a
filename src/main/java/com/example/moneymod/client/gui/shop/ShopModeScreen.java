/*
 * Draws one buy-or-sell mode of the shop as a centred grey panel with a switch button, a title, a
 * description and a scrollable grid of item slots, and opens an item detail screen when a slot is
 * clicked. Every size and position is recomputed on each call from the window size and a scale
 * factor, so the layout follows resizes without cached geometry. The only mutable state is the
 * first visible row. Drawing, click hit-testing and scrolling all share the same content-area and
 * grid-cell helpers.
 */
package com.example.moneymod.client.gui.shop;

import com.example.moneymod.ModContent;
import com.example.moneymod.client.gui.widgets.ShopButton;
import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Subclasses pass in the translation keys, the screen reached by the switch button and the item
 * lists. modeItems is what the grid shows, while buyItems and sellItems are only carried through
 * to the item screen.
 */
abstract class ShopModeScreen extends Screen {
    private static final int PANEL_COLOR = 0xFF9A9A9A;
    private static final int PANEL_DARK = 0xFF5F5F5F;
    private static final int PANEL_LIGHT = 0xFFC6C6C6;
    private static final int CONTENT_COLOR = 0xFF7F7F7F;

    private final String modeTitle;
    private final String description;
    private final String emptyText;
    private final String switchButtonText;
    private final Supplier<Screen> switchTarget;
    private final List<OpenShopPayload.ShopItem> modeItems;
    private final List<OpenShopPayload.ShopItem> buyItems;
    private final List<OpenShopPayload.ShopItem> sellItems;
    private final boolean buyMode;
    private final boolean buyEnabled;
    private final boolean sellEnabled;
    private final boolean switchButtonEnabled;
    private final long balance;
    private final int shopGuiScale;
    /**
     * Index of the grid row drawn at the top of the content area. mouseScrolled and clampScroll
     * keep it between 0 and maxScrollRows().
     */
    private int scrollRows;

    /**
     * Scaled gap between the content border and the first slot, e.g. 8 at factor 1.00 and
     * round(8.8) = 9 at 1.10.
     */
    private int itemPadding() {
        return (int) Math.round(8.0 * scaleFactor());
    }

    /**
     * Scaled pitch of one grid cell; the drawn slot is 22 scaled, so the rest of the cell is
     * spacing between slots.
     */
    private int itemSlotSize() {
        return (int) Math.round(26.0 * scaleFactor());
    }

    protected ShopModeScreen(
            String modeTitle,
            String description,
            String emptyText,
            String switchButtonText,
            Supplier<Screen> switchTarget,
            List<OpenShopPayload.ShopItem> modeItems,
            List<OpenShopPayload.ShopItem> buyItems,
            List<OpenShopPayload.ShopItem> sellItems,
            boolean buyMode,
            boolean buyEnabled,
            boolean sellEnabled,
            boolean switchButtonEnabled,
            long balance,
            int shopGuiScale
    ) {
        super(Component.translatable(modeTitle));
        this.modeTitle = modeTitle;
        this.description = description;
        this.emptyText = emptyText;
        this.switchButtonText = switchButtonText;
        this.switchTarget = switchTarget;
        // List.copyOf gives unmodifiable copies, so later changes to the caller's lists do not
        // reach this screen, and it throws if any element is null.
        this.modeItems = List.copyOf(modeItems);
        this.buyItems = List.copyOf(buyItems);
        this.sellItems = List.copyOf(sellItems);
        this.buyMode = buyMode;
        this.buyEnabled = buyEnabled;
        this.sellEnabled = sellEnabled;
        this.switchButtonEnabled = switchButtonEnabled;
        this.balance = balance;
        this.shopGuiScale = shopGuiScale;
    }

    @Override
    protected void init() {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        double scale = scaleFactor();
        // The switch button is 140 scaled wide but never wider than the content area, and at least
        // 12 tall. At factor 0.50 the height is max(12, 12) = 12, and at 1.10 it is round(26.4) =
        // 26.
        int buttonWidth = Math.min((int) Math.round(140.0 * scale), panelWidth - (int) Math.round(36.0 * scale));
        int buttonHeight = Math.max(12, (int) Math.round(24.0 * scale));
        // The supplier is only called when the button is clicked, so the target screen is not
        // built while this one opens.
        ShopButton switchButton = new ShopButton(
                panelX + (panelWidth - buttonWidth) / 2,
                panelY + (int) Math.round(14.0 * scale),
                buttonWidth,
                buttonHeight,
                Component.translatable(switchButtonText),
                !buyMode,
                scale,
                button -> openScreen(switchTarget.get())
        );
        // A disabled switch button is still added and drawn, just not active.
        switchButton.active = switchButtonEnabled;
        addRenderableWidget(switchButton);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        double scale = scaleFactor();
        // The panel and content background are drawn before super so the switch button renders on
        // top of them; the texts and the item grid come after it.
        drawPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        drawContentArea(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.centeredText(font, Component.translatable(modeTitle), panelX + panelWidth / 2, panelY + (int) Math.round(52.0 * scale), 0xFFFFFFFF);
        guiGraphics.centeredText(font, Component.translatable(description), panelX + panelWidth / 2, panelY + (int) Math.round(68.0 * scale), 0xFFD0D0D0);

        if (modeItems.isEmpty()) {
            guiGraphics.centeredText(font, Component.translatable(emptyText), panelX + panelWidth / 2, contentY(panelY) + (int) Math.round(28.0 * scale), 0xFFD0D0D0);
        } else {
            // Clamped on every frame because a resize can change the column and row counts and
            // shrink maxScrollRows below the stored scroll position.
            clampScroll();
            renderItems(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Fills the panel, outlines it in the dark colour and adds a light top and left edge just
     * inside the outline.
     */
    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.outline(x, y, width, height, PANEL_DARK);
        guiGraphics.horizontalLine(x + 1, x + width - 2, y + 1, PANEL_LIGHT);
        guiGraphics.verticalLine(x + 1, y + 1, y + height - 2, PANEL_LIGHT);
    }

    private void drawContentArea(GuiGraphicsExtractor guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        double scale = scaleFactor();
        int x = panelX + (int) Math.round(18.0 * scale);
        int y = contentY(panelY);
        int width = panelWidth - (int) Math.round(36.0 * scale);
        // The content area is inset 18 scaled on each side and runs from 88 scaled below the panel
        // top to 16 scaled above its bottom (88 + 16 = 104).
        int height = panelHeight - (int) Math.round(104.0 * scale);
        guiGraphics.fill(x, y, x + width, y + height, CONTENT_COLOR);
        guiGraphics.outline(x, y, width, height, PANEL_DARK);
    }

    private void renderItems(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int columns = gridColumns();
        int startRow = scrollRows;
        // Rows startRow through startRow + visibleRows() + 1 are drawn, e.g. rows 0 to 4 when
        // three rows fit; the scissor clips whatever crosses the content border.
        int endRow = startRow + visibleRows() + 1;

        // The scissor is inset one pixel so item slots never paint over the content outline.
        guiGraphics.enableScissor(contentX() + 1, contentY() + 1, contentX() + contentWidth() - 1, contentY() + contentHeight() - 1);
        for (int index = 0; index < modeItems.size(); index++) {
            // Cells are filled row by row, so with 13 columns index 27 sits at row 2, column 1.
            int row = index / columns;
            if (row < startRow || row > endRow) {
                continue;
            }

            int column = index % columns;
            int slotX = contentX() + itemPadding() + column * itemSlotSize();
            int slotY = contentY() + itemPadding() + (row - startRow) * itemSlotSize();
            OpenShopPayload.ShopItem shopItem = modeItems.get(index);
            ItemStack stack = stackFor(shopItem);
            // An item that resolves to no stack leaves its cell blank but still holds its index,
            // so later items keep their grid positions.
            if (stack.isEmpty()) {
                continue;
            }

            int slotColor = isMouseOverSlot(mouseX, mouseY, slotX, slotY) ? 0xFF9A9A9A : 0xFF6F6F6F;
            // The 22-scaled square is drawn at the cell origin and the 16-pixel item icon is inset
            // 3 scaled, which centres it at factor 1.00.
            int slotSize = (int) Math.round(22.0 * scaleFactor());
            int itemOffset = (int) Math.round(3.0 * scaleFactor());
            guiGraphics.fill(slotX, slotY, slotX + slotSize, slotY + slotSize, slotColor);
            guiGraphics.outline(slotX, slotY, slotSize, slotSize, PANEL_DARK);
            guiGraphics.item(stack, slotX + itemOffset, slotY + itemOffset);

            // A slot of the clipped extra row has no tooltip where it lies outside the content area.
            if (isMouseOverSlot(mouseX, mouseY, slotX, slotY) && isMouseOverContent(mouseX, mouseY)) {
                guiGraphics.setComponentTooltipForNextFrame(
                        font,
                        List.of(
                                stack.getHoverName(),
                                Component.translatable("shop.moneymod.price", formatMoney(shopItem.price()))
                        ),
                        mouseX,
                        mouseY
                );
            }
        }
        guiGraphics.disableScissor();

        // The scroll hint appears only when there are more rows than fit.
        if (maxScrollRows() > 0) {
            guiGraphics.text(font, Component.translatable("gui.moneymod.scroll"), contentX() + contentWidth() - (int) Math.round(48.0 * scaleFactor()), contentY() + contentHeight() - (int) Math.round(12.0 * scaleFactor()), 0xFFD0D0D0);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the switch button get the click first, so a click on them never also
        // selects an item.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        OpenShopPayload.ShopItem clickedItem = clickedItem(event.x(), event.y());
        if (clickedItem == null) {
            return false;
        }

        // The item screen gets both lists, the mode, balance, scale setting and enable flags, not
        // only the grid's list.
        openScreen(new ShopItemScreen(modeTitle, clickedItem, buyItems, sellItems, buyMode, balance, shopGuiScale, buyEnabled, sellEnabled));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isMouseOverContent(mouseX, mouseY) && maxScrollRows() > 0) {
            // Only the sign of the wheel delta is used, so each event moves exactly one row;
            // scrolling up (positive) lowers scrollRows toward 0.
            scrollRows = clamp(scrollRows - (int) Math.signum(verticalAmount), 0, maxScrollRows());
            return true;
        }

        // Scrolling outside the content area, or when nothing overflows, goes to the default
        // handling.
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Maps a mouse position to a grid index using the full cell pitch, so clicks in the spacing
     * around a drawn slot also select it. At factor 1.00 with 13 columns, a click 60 right and 35
     * down from the content corner gives column (60 - 8) / 26 = 2 and row (35 - 8) / 26 = 1 plus
     * scrollRows, which is index 15 when not scrolled.
     */
    private OpenShopPayload.ShopItem clickedItem(double mouseX, double mouseY) {
        if (!isMouseOverContent(mouseX, mouseY)) {
            return null;
        }

        int localX = (int) mouseX - contentX() - itemPadding();
        int localY = (int) mouseY - contentY() - itemPadding();
        // Negative offsets are rejected before dividing because integer division rounds toward
        // zero and would map them to column or row 0.
        if (localX < 0 || localY < 0) {
            return null;
        }

        int column = localX / itemSlotSize();
        int row = localY / itemSlotSize() + scrollRows;
        int index = row * gridColumns() + column;
        // Positions past the last column or after the last item give null.
        if (column >= gridColumns() || index < 0 || index >= modeItems.size()) {
            return null;
        }

        return modeItems.get(index);
    }

    private ItemStack stackFor(OpenShopPayload.ShopItem shopItem) {
        // tryParse returns null for malformed ids, and a well-formed id missing from the item
        // registry resolves to air, which is treated like null.
        Identifier identifier = Identifier.tryParse(shopItem.itemId());
        if (identifier != null) {
            Item item = BuiltInRegistries.ITEM.getValue(identifier);
            if (item != null && item != Items.AIR) {
                return item.getDefaultInstance();
            }
        }

        // The mod's own item is also matched by name, with or without the namespace and ignoring
        // case, for ids the registry lookup did not resolve.
        if (isVioletSapphire(shopItem.itemId())) {
            return ModContent.VIOLET_SAPPHIRE.getDefaultInstance();
        }

        return ItemStack.EMPTY;
    }

    private boolean isVioletSapphire(String itemId) {
        return "moneymod:violet_sapphire".equalsIgnoreCase(itemId) || "violet_sapphire".equalsIgnoreCase(itemId);
    }

    private boolean isMouseOverSlot(int mouseX, int mouseY, int slotX, int slotY) {
        // Uses the 22-scaled drawn size, so hover highlighting and tooltips cover only the visible
        // square while clicks use the whole cell.
        int slotSize = (int) Math.round(22.0 * scaleFactor());
        return mouseX >= slotX && mouseX < slotX + slotSize && mouseY >= slotY && mouseY < slotY + slotSize;
    }

    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= contentX() && mouseX < contentX() + contentWidth()
                && mouseY >= contentY() && mouseY < contentY() + contentHeight();
    }

    private int contentX() {
        return panelX() + (int) Math.round(18.0 * scaleFactor());
    }

    private int contentY() {
        return contentY(panelY());
    }

    /**
     * This overload takes a panel Y so the render path can reuse the value it already computed.
     */
    private int contentY(int panelY) {
        return panelY + (int) Math.round(88.0 * scaleFactor());
    }

    private int contentWidth() {
        return panelWidth() - (int) Math.round(36.0 * scaleFactor());
    }

    private int contentHeight() {
        return panelHeight() - (int) Math.round(104.0 * scaleFactor());
    }

    private int gridColumns() {
        // Counts the columns that fit after padding on both sides, at least one. At factor 1.00
        // with panel width 390, the content is 354 wide and (354 - 16) / 26 = 13 columns.
        return Math.max(1, (contentWidth() - itemPadding() * 2) / itemSlotSize());
    }

    private int visibleRows() {
        // At factor 1.00 with panel height 210, the content is 106 tall and (106 - 16) / 26 = 3
        // rows.
        return Math.max(1, (contentHeight() - itemPadding() * 2) / itemSlotSize());
    }

    private int maxScrollRows() {
        // Ceiling division gives the row count: 50 items in 13 columns make (50 + 12) / 13 = 4
        // rows, so with 3 visible rows the maximum scroll is 1.
        int totalRows = (modeItems.size() + gridColumns() - 1) / gridColumns();
        return Math.max(0, totalRows - visibleRows());
    }

    private void clampScroll() {
        scrollRows = clamp(scrollRows, 0, maxScrollRows());
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private String formatMoney(int amount) {
        // Groups digits and then turns commas into dots, e.g. 1234567 becomes 1.234.567 $ when the
        // default locale groups with commas.
        return String.format("%,d $", amount).replace(',', '.');
    }

    private void openScreen(Screen screen) {
        if (minecraft != null) {
            minecraft.setScreenAndShow(screen);
        }
    }

    private double scaleFactor() {
        // A setting of 0 means the scale is picked from the window size. Settings 1 to 4 map to
        // fixed factors, and any other value falls back to 1.00.
        int scale = shopGuiScale == 0 ? automaticGuiScale() : shopGuiScale;
        return switch (scale) {
            case 1 -> 0.50;
            case 2 -> 1.00;
            case 3 -> 1.05;
            case 4 -> 1.10;
            default -> 1.00;
        };
    }

    private int automaticGuiScale() {
        // Tries the largest factor first and keeps the first whose 390 by 210 reference panel fits
        // with 6 pixels to spare on each side. A 420 by 260 window rejects 4 (429 wide) and 3 (410
        // wide) and returns 2, because 390 by 210 fits in 408 by 248. If none fits, 1 is returned.
        for (int scale = 4; scale >= 1; scale--) {
            double factor = switch (scale) {
                case 1 -> 0.50;
                case 2 -> 1.00;
                case 3 -> 1.05;
                case 4 -> 1.10;
                default -> 1.00;
            };
            int testWidth = (int) Math.round(390.0 * factor);
            int testHeight = (int) Math.round(210.0 * factor);
            if (testWidth <= width - 12 && testHeight <= height - 12) {
                return scale;
            }
        }

        return 1;
    }

    private int panelWidth() {
        // The base width is held between 300 and 390 before scaling, so on a narrow window only a
        // small factor keeps the panel on screen; a 460-wide window gives 390, times 1.10 = 429.
        int baseWidth = Math.min(390, Math.max(300, width - 28));
        return (int) Math.round(baseWidth * scaleFactor());
    }

    private int panelHeight() {
        // The base height is held between 170 and 210, then scaled like the width.
        int baseHeight = Math.min(210, Math.max(170, height - 12));
        return (int) Math.round(baseHeight * scaleFactor());
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        // Keeps at least 6 pixels above the panel even when it is taller than the window.
        return Math.max(6, (height - panelHeight()) / 2);
    }
}
