/*
 * Shows one shop item with a quantity field and sends a buy or sell request for it over
 * ClientPlayNetworking. The quantity is clamped against a maximum that depends on the mode. In buy
 * mode that is the balance divided by the price, capped by free inventory room. In sell mode it is
 * the number of matching items the player carries. The updatingAmount flag stops text the code
 * writes into the field from re-entering the field's responder. All layout sizes are recomputed on
 * each call from scaleFactor, so init and the render pass agree on positions.
 */
package com.example.moneymod.client.gui.shop;

import com.example.moneymod.ModContent;
import com.example.moneymod.client.gui.widgets.ShopButton;
import com.example.moneymod.network.shop.BuySellPayload;
import com.example.moneymod.network.shop.OpenShopPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ShopItemScreen extends Screen {
    private static final int PANEL_COLOR = 0xFF9A9A9A;
    private static final int PANEL_DARK = 0xFF5F5F5F;
    private static final int PANEL_LIGHT = 0xFFC6C6C6;
    private static final int CONTENT_COLOR = 0xFF7F7F7F;
    private static final int BALANCE_BOX_COLOR = 0xFF5F5F5F;

    private final String modeTitle;
    private final OpenShopPayload.ShopItem shopItem;
    private final java.util.List<OpenShopPayload.ShopItem> buyItems;
    private final java.util.List<OpenShopPayload.ShopItem> sellItems;
    private final boolean buyMode;
    /**
     * This is a snapshot of the balance passed in when the screen was opened. It is never updated
     * here, so the balance shown and the affordable maximum do not change after a purchase while
     * this screen stays open.
     */
    private final long balance;
    /**
     * Zero means the scale is chosen by automaticGuiScale. The values 1, 3 and 4 select specific
     * factors, and any other value gives a factor of 1.0.
     */
    private final int shopGuiScale;

    private EditBox amountField;

    /**
     * The starting value of 1 is replaced by initialAmount at the end of init.
     */
    private int amount = 1;
    /**
     * This is set while the code itself rewrites the field, so the responder ignores those edits
     * instead of re-parsing them.
     */
    private boolean updatingAmount;
    private final boolean buyEnabled;
    private final boolean sellEnabled;

    public ShopItemScreen(String modeTitle, OpenShopPayload.ShopItem shopItem, java.util.List<OpenShopPayload.ShopItem> buyItems, java.util.List<OpenShopPayload.ShopItem> sellItems, boolean buyMode, long balance, int shopGuiScale, boolean buyEnabled, boolean sellEnabled) {
        super(Component.translatable(modeTitle));
        this.modeTitle = modeTitle;
        this.shopItem = shopItem;
        // The lists are kept only so they can be handed back to the list screen when the back
        // button is used.
        this.buyItems = java.util.List.copyOf(buyItems);
        this.sellItems = java.util.List.copyOf(sellItems);
        this.buyMode = buyMode;
        this.balance = balance;
        this.shopGuiScale = shopGuiScale;
        this.buyEnabled = buyEnabled;
        this.sellEnabled = sellEnabled;
    }

    @Override
    protected void init() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int x = panelX();
        int y = panelY();
        double scale = scaleFactor();

        // The height never drops below 12 pixels. At scale 0.5, for example, 24 × 0.5 gives 12.
        int buttonHeight = Math.max(12, (int) Math.round(24 * scale));
        int sideButtonWidth = (int) Math.round(24 * scale);
        // On a 400-wide screen at scale 1.0, the panel is 372 wide, so this gives min(140, 312) =
        // 140.
        int actionWidth = Math.min((int) Math.round(140 * scale), panelWidth - (int) Math.round(60 * scale));
        int amountWidth = Math.min((int) Math.round(100 * scale), panelWidth - (int) Math.round(150 * scale));
        int maxButtonWidth = (int) Math.round(44 * scale);
        int topOffset = (int) Math.round(14 * scale);
        int actionY = y + (int) Math.round(48 * scale);
        int amountY = y + (int) Math.round(164 * scale);

        addRenderableWidget(new ShopButton(
                x + (int) Math.round(14 * scale),
                y + topOffset,
                sideButtonWidth,
                buttonHeight,
                Component.literal("<"),
                true,
                scale,
                button -> openModeScreen()));

        addRenderableWidget(new ShopButton(
                x + (panelWidth - actionWidth) / 2,
                actionY,
                actionWidth,
                buttonHeight,
                Component.translatable(modeTitle),
                buyMode,
                scale,
                button -> {
                    // The amount is 0 when the field is empty or nothing can be bought or sold,
                    // and in that case no packet is sent.
                    if (amount <= 0) {
                        return;
                    }

                    // Only the item id, the amount and the mode flag go to the server. The price
                    // is not included.
                    ClientPlayNetworking.send(new BuySellPayload(shopItem.itemId(), amount, buyMode));
                }));

        int fieldWidth = amountWidth;
        // With scale 1.0 the total is 100 + 8 + 44 = 152, so on a 372-wide panel the field starts
        // 110 pixels in.
        int totalWidth = fieldWidth + (int) Math.round(8 * scale) + maxButtonWidth;
        int startX = x + (panelWidth - totalWidth) / 2;
        int fieldHeight = buttonHeight;

        amountField = new EditBox(
                font,
                startX,
                amountY,
                fieldWidth,
                fieldHeight,
                Component.translatable("gui.moneymod.amount"));
        // Four characters match the cap of 9999 that maxPossibleAmount can return, and they also
        // keep Integer.parseInt within int range.
        amountField.setMaxLength(4);
        amountField.setValue(Integer.toString(amount));
        // The responder also fires when setValue is called from code, which is why updatingAmount
        // exists.
        amountField.setResponder(this::updateAmountFromInput);
        addRenderableWidget(amountField);

        addRenderableWidget(new ShopButton(
                startX + fieldWidth + (int) Math.round(8 * scale),
                amountY,
                maxButtonWidth,
                fieldHeight,
                Component.translatable("gui.moneymod.max"),
                true,
                scale,
                button -> setAmount(maxPossibleAmount())));

        // This runs after the field exists so the field text shows the clamped starting amount.
        // Each time init runs, the amount is reset this way.
        setAmount(initialAmount());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        double scale = scaleFactor();
        ItemStack displayStack = stackFor(shopItem);

        // The backgrounds are drawn before super so the widgets appear on top of them. The balance
        // box and the texts are drawn after the widgets.
        drawPanel(guiGraphics, x, y, panelWidth, panelHeight);
        drawContentArea(guiGraphics, x, y, panelWidth, panelHeight);
        drawAmountArea(guiGraphics, x, y, panelWidth);

        super.extractRenderState(guiGraphics, mouseX, mouseY, delta);

        drawBalance(guiGraphics, x, y, panelWidth);

        if (!displayStack.isEmpty()) {
            // Subtracting 8 centres the 16-pixel item icon on the panel's middle.
            int imageX = x + panelWidth / 2 - 8;
            int imageY = y + (int) Math.round(88 * scale);
            int textY = y + (int) Math.round(112 * scale);
            guiGraphics.item(displayStack, imageX, imageY);
            guiGraphics.centeredText(font, displayStack.getHoverName(), x + panelWidth / 2, textY, 0xFFFFFFFF);
        } else {
            // If no stack can be resolved, the raw item id string is shown instead of a name.
            guiGraphics.centeredText(font, shopItem.itemId(), x + panelWidth / 2, y + (int) Math.round(112 * scale), 0xFFFFFFFF);
        }

        guiGraphics.centeredText(font, Component.translatable("shop.moneymod.price", formatMoney(shopItem.price())), x + panelWidth / 2, y + (int) Math.round(130 * scale), 0xFFD0D0D0);
        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.amount"), x + panelWidth / 2, y + (int) Math.round(152 * scale), 0xFFFFFFFF);
        guiGraphics.centeredText(font, Component.translatable("shop.moneymod.total", formatMoney(totalPrice())), x + panelWidth / 2, y + (int) Math.round(190 * scale), 0xFFD0D0D0);
        // This is recomputed every frame, so it follows changes to the inventory while the screen
        // is open.
        guiGraphics.centeredText(font, Component.translatable("shop.moneymod.max_amount", maxPossibleAmount()), x + panelWidth / 2, y + (int) Math.round(204 * scale), 0xFFD0D0D0);
    }

    private void drawBalance(GuiGraphicsExtractor guiGraphics, int x, int y, int panelWidth) {
        double scale = scaleFactor();
        String balanceText = Component.translatable("shop.moneymod.balance", formatMoney(balance)).getString();
        // The box is at least 142 × scale wide and otherwise grows to the text width plus 20 ×
        // scale of padding.
        int width = Math.max((int) Math.round(142 * scale), font.width(balanceText) + (int) Math.round(20 * scale));
        int left = x + (panelWidth - width) / 2;
        int top = y + (int) Math.round(14 * scale);
        int height = (int) Math.round(24 * scale);

        guiGraphics.fill(left, top, left + width, top + height, BALANCE_BOX_COLOR);
        guiGraphics.outline(left, top, width, height, BALANCE_BOX_COLOR);
        // Subtracting 9 × scale from the height centres one text line vertically in the box.
        guiGraphics.centeredText(font, balanceText, x + panelWidth / 2, top + (height - (int) Math.round(9 * scale)) / 2, 0xFFFFFFFF);
    }

    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + height, PANEL_COLOR);
        guiGraphics.outline(x, y, width, height, PANEL_DARK);
        // These lines add a light edge along the top and left, just inside the dark outline.
        guiGraphics.horizontalLine(x + 1, x + width - 2, y + 1, PANEL_LIGHT);
        guiGraphics.verticalLine(x + 1, y + 1, y + height - 2, PANEL_LIGHT);
    }

    private void drawContentArea(GuiGraphicsExtractor guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        double scale = scaleFactor();
        int contentX = x + (int) Math.round(18 * scale);
        int contentY = y + (int) Math.round(80 * scale);
        int contentWidth = panelWidth - (int) Math.round(36 * scale);
        // The area starts 80 × scale down and leaves 20 × scale free at the bottom, so it sits
        // under the balance box and the action button.
        int contentHeight = panelHeight - (int) Math.round(100 * scale);

        guiGraphics.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight, CONTENT_COLOR);
        guiGraphics.outline(contentX, contentY, contentWidth, contentHeight, PANEL_DARK);
    }

    private void drawAmountArea(GuiGraphicsExtractor guiGraphics, int x, int y, int panelWidth) {
        double scale = scaleFactor();
        int boxWidth = Math.min((int) Math.round(210 * scale), panelWidth - (int) Math.round(58 * scale));
        int buttonHeightPixels = Math.max(12, (int) Math.round(24 * scale));
        // At scale 1.0 this is max(42, 68) = 68. Starting 146 down, the box covers the amount
        // label, the field, the total and the max line.
        int boxHeight = Math.max(buttonHeightPixels + (int) Math.round(18 * scale), (int) Math.round(68 * scale));
        int boxX = x + (panelWidth - boxWidth) / 2;
        int boxY = y + (int) Math.round(146 * scale);

        guiGraphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF6F6F6F);
        guiGraphics.outline(boxX, boxY, boxWidth, boxHeight, PANEL_DARK);
    }

    private ItemStack stackFor(OpenShopPayload.ShopItem shopItem) {
        // tryParse returns null for a malformed id, and in that case the registry lookup is
        // skipped.
        Identifier identifier = Identifier.tryParse(shopItem.itemId());
        if (identifier != null) {
            Item item = BuiltInRegistries.ITEM.getValue(identifier);
            // AIR is rejected as well as null, so an id that resolves to air leads to the fallback
            // below instead of an invisible item.
            if (item != null && item != Items.AIR) {
                return item.getDefaultInstance();
            }
        }

        // The id is compared without case, with or without the moneymod namespace.
        if (isVioletSapphire(shopItem.itemId())) {
            return ModContent.VIOLET_SAPPHIRE.getDefaultInstance();
        }

        return ItemStack.EMPTY;
    }

    private boolean isVioletSapphire(String itemId) {
        return "moneymod:violet_sapphire".equalsIgnoreCase(itemId) || "violet_sapphire".equalsIgnoreCase(itemId);
    }

    private void openModeScreen() {
        // minecraft is null until the screen has been attached to the client, and then there is
        // nothing to switch.
        if (minecraft == null) {
            return;
        }

        // The player goes back to the list screen for the current mode, with the same lists,
        // balance and settings.
        if (buyMode) {
            minecraft.setScreenAndShow(new BuyShopScreen(buyItems, sellItems, balance, shopGuiScale, buyEnabled, sellEnabled));
        } else {
            minecraft.setScreenAndShow(new SellShopScreen(buyItems, sellItems, balance, shopGuiScale, buyEnabled, sellEnabled));
        }
    }

    private void updateAmountFromInput(String value) {
        if (updatingAmount) {
            return;
        }

        // For example, "1a2" becomes "12", and the field is rewritten with the digits only.
        String digits = onlyDigits(value);
        if (!digits.equals(value)) {
            updatingAmount = true;
            amountField.setValue(digits);
            amountField.moveCursorToEnd(false);
            updatingAmount = false;
        }

        if (!digits.isEmpty()) {
            int numericAmount = Integer.parseInt(digits);
            int clamped = clampAmount(numericAmount);
            amount = clamped;
            // If the player types 500 when at most 64 is possible, the amount becomes 64 and the
            // field is rewritten to match.
            if (numericAmount != clamped) {
                updatingAmount = true;
                amountField.setValue(Integer.toString(clamped));
                amountField.moveCursorToEnd(false);
                updatingAmount = false;
            }
        } else {
            // An empty field makes the amount 0 but is left empty, so the player can type a new
            // number.
            amount = 0;
        }
    }

    private void setAmount(int newAmount) {
        amount = clampAmount(newAmount);
        // This guard lets the amount be set before init has created the field.
        if (amountField == null) {
            return;
        }

        updatingAmount = true;
        amountField.setValue(Integer.toString(amount));
        amountField.moveCursorToEnd(false);
        updatingAmount = false;
    }

    private String onlyDigits(String input) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < input.length(); index++) {
            char character = input.charAt(index);
            if (Character.isDigit(character)) {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    private int clampAmount(int value) {
        // When the maximum is 0, every input clamps to 0, so the action button sends nothing.
        return Math.max(0, Math.min(maxPossibleAmount(), value));
    }

    private int totalPrice() {
        // The product is computed as a long and capped at Integer.MAX_VALUE, so a large price
        // times an amount cannot wrap to a negative total.
        long total = (long) shopItem.price() * amount;
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    private int initialAmount() {
        // The default is 1, but 0 when the player can neither afford nor hold any, or owns none to
        // sell.
        return maxPossibleAmount() > 0 ? 1 : 0;
    }

    private int maxPossibleAmount() {
        ItemStack stack = stackFor(shopItem);
        // With no resolvable stack or no player, the maximum is 0.
        if (stack.isEmpty() || minecraft == null || minecraft.player == null) {
            return 0;
        }

        if (buyMode) {
            // With a balance of 1000 and a price of 30, this gives 33. A price of 0 or less makes
            // the limit 9999.
            long affordable = shopItem.price() <= 0 ? 9999 : balance / shopItem.price();
            return (int) Math.min(affordable, freeInventoryCapacity(stack));
        }

        return countInventoryItems(stack.getItem());
    }

    /**
     * Counts how many more of this item fit in slots below Inventory.INVENTORY_SIZE, with the
     * result capped at 9999.
     */
    private int freeInventoryCapacity(ItemStack targetStack) {
        int free = 0;
        int maxStack = targetStack.getMaxStackSize();
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = minecraft.player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                // Each empty slot adds one full stack. With a stack size of 64, two empty slots
                // and one slot holding 60 give 64 + 64 + 4 = 132.
                free += maxStack;
            } else if (stack.getItem() == targetStack.getItem()) {
                // Slots are matched by Item alone, so stacks of the same item with different data
                // are counted as room too.
                free += Math.max(0, stack.getMaxStackSize() - stack.getCount());
            }
        }
        return Math.min(9999, free);
    }

    private int countInventoryItems(Item item) {
        int count = 0;
        // This scans every slot reported by getContainerSize and adds up the stack counts of the
        // given item.
        for (int slot = 0; slot < minecraft.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = minecraft.player.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return Math.min(9999, count);
    }

    private String formatMoney(long value) {
        // Under a locale whose grouping separator is a comma, 1234567 becomes "1.234.567 $".
        return String.format("%,d $", value).replace(',', '.');
    }

    private int panelWidth() {
        // width − 28 is clamped to the range 300 to 390 and then scaled. A 320-wide screen, for
        // example, gets a base of 300.
        int base = Math.min(390, Math.max(300, width - 28));
        return (int) Math.round(base * scaleFactor());
    }

    private int panelHeight() {
        // A screen 200 high gives max(220, 188) = 220 before scaling.
        int base = Math.min(240, Math.max(220, height - 12));
        return (int) Math.round(base * scaleFactor());
    }

    private double scaleFactor() {
        int selectedScale = shopGuiScale == 0 ? automaticGuiScale() : shopGuiScale;
        return switch (selectedScale) {
            case 1 -> 0.5D;
            case 3 -> 1.05D;
            case 4 -> 1.10D;
            default -> 1.0D;
        };
    }

    private int automaticGuiScale() {
        // Largest scale whose full-size panel still fits the screen
        for (int candidate = 4; candidate >= 1; candidate--) {
            // This uses the same mapping as scaleFactor, where candidate 2 falls through to 1.0.
            double factor = candidate == 1 ? 0.5D : candidate == 3 ? 1.05D : candidate == 4 ? 1.10D : 1.0D;
            int candidateWidth = (int) Math.round(390 * factor);
            int candidateHeight = (int) Math.round(240 * factor);
            // On a 427 × 240 screen, candidates 4, 3 and 2 all fail on height, for example 252 >
            // 228 for candidate 3, so 1 is chosen.
            if (candidateWidth <= width - 12 && candidateHeight <= height - 12) {
                return candidate;
            }
        }
        return 1;
    }

    private int panelX() {
        // The result is not clamped, so a panel wider than the screen gets a negative left edge.
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        // The top edge is kept at least 6 pixels from the top of the screen, even when the panel
        // is taller than the screen.
        return Math.max(6, (height - panelHeight()) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen instead of pausing it in
        // single-player.
        return false;
    }
}
