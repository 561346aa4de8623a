/*
 * Draws the main money menu: the account name, the balance and a history area whose left column
 * holds transaction cards and whose right column holds shop cards, with one scroll offset shared
 * by both. A row of buttons sends network requests that open the accounts, refunds and admin
 * screens, or opens the transfer screen directly. Each frame, extractRenderState stores the mouse
 * position and resets the refund tooltip flag, then draws the cards, which set that flag and read
 * the mouse position for hover effects. A click goes first to the refund popup, then to the refund
 * buttons, whose positions are rebuilt with the same row arithmetic the drawing uses. updateData
 * replaces the history lists in place and rebuilds the widgets, while keeping the typed input, the
 * scroll position and the entry the refund popup belongs to.
 */
package com.example.moneymod.client.gui;

import com.example.moneymod.MoneyMod;
import com.example.moneymod.client.gui.banking.TransferMoneyScreen;
import com.example.moneymod.client.gui.settings.GuiSettingsScreen;
import com.example.moneymod.client.gui.widgets.ScaledButton;
import com.example.moneymod.network.account.OpenAccountsRequestPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsRequestPayload;
import com.example.moneymod.network.refund.OpenRefundsRequestPayload;
import com.example.moneymod.network.refund.RefundRequestPayload;

import java.math.BigInteger;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class MoneyMenuScreen extends MoneyScreen {

    /**
     * Shown by drawBalance with dots as thousands separators.
     */
    private long balance;
    private String accountName;
    /**
     * Raw entry strings, parsed into a TransactionEntry again on every frame and every click. The
     * Yes handler and updateData change this list in place, so the list given to the constructor
     * must be mutable.
     */
    private List<String> transactionHistory;
    /**
     * Parsed into a ShopEntry per row when drawn; updateData also clears and refills this list in
     * place.
     */
    private List<String> shopHistory;

    private static final int HISTORY_COLOR = 0xFF777777;
    private static final int HISTORY_ROW_COLOR = 0xFF242424;
    private static final int BALANCE_BOX_COLOR = 0xFF1A1A1A;
    /**
     * Cards are 40 px tall and rows are 50 px apart, which leaves a 10 px gap between cards.
     */
    private static final int TRANSACTION_CARD_HEIGHT = 40;
    private static final int TRANSACTION_ROW_SPACING = 50;
    private static final int TRANSACTION_CARD_MARGIN = 6;
    private static final int REFUND_BUTTON_SIZE = 14;
    /**
     * With a 14 px button, an offset of 17 from the card's right edge leaves 3 px of margin.
     */
    private static final int REFUND_BUTTON_OFFSET_X = 17;
    /**
     * 21 px below the row top places the button in the footer, under the separator line drawn at
     * rowY + 18.
     */
    private static final int REFUND_BUTTON_OFFSET_Y = 21;

    private static final Identifier REFUND_TEXTURE = Identifier.fromNamespaceAndPath("moneymod", "textures/gui/refund.png");
    private static final Identifier HOURGLASS_TEXTURE = Identifier.fromNamespaceAndPath("moneymod", "textures/gui/hourglass.png");

    private EditBox amountField;

    private EditBox playerField;

    /**
     * An empty string means there is no suggestion; otherwise resolvePlayerName puts this name in
     * place of the typed text.
     */
    private String suggestedPlayerName = "";
    private final List<String> matchingPlayers = new ArrayList<>();
    /**
     * Starts at -1 so the first Tab selects index 0; each later Tab wraps back to 0 once it passes
     * the end of the list.
     */
    private int suggestionIndex = -1;
    /**
     * Re-entry guard: it stops the nested call if setting the field's value calls back into
     * formatAmountInput.
     */
    private boolean formattingAmount;

    /**
     * Pixel offset shared by both history columns and clamped in mouseScrolled. Rows start at
     * historyY() + 10 - transactionScroll.
     */
    private int transactionScroll = 0;

    /**
     * Index into transactionHistory of the entry the popup belongs to, or -1 when none.
     */
    private int refundIndex = -1;
    private boolean refundPopupOpen = false;

    /**
     * Per-frame flag: drawHistoryArea clears it and drawRefundButton sets it while the mouse is
     * over a refund button.
     */
    private boolean showRefundTooltip;

    private Button invoicesButton;

    /**
     * These popup button positions are written while the popup is drawn, so a click is tested
     * against the positions from the last frame drawn.
     */
    private int refundYesX;
    private int refundYesY;
    private int refundNoX;
    private int refundNoY;
    /**
     * Mouse position from the latest frame, read by the hover checks that take no mouse arguments.
     */
    private int currentMouseX;
    private int currentMouseY;
    private int guiScale;

    /**
     * The hover band runs from rowY - 2 to rowY + 38, which matches the transaction card
     * background. Shop cards are drawn from rowY to rowY + 40, so their band sits 2 px higher.
     */
    private boolean isCardHovered(int cardX, int cardWidth, int rowY) {
        return currentMouseX >= cardX &&
                currentMouseX <= (cardX + cardWidth) &&
                currentMouseY >= (rowY - 2) &&
                currentMouseY <= (rowY + TRANSACTION_CARD_HEIGHT - 2);
    }

    private boolean noRefunds;
    private boolean noInvoices;

    /**
     * The GUI scale is handed to GuiSettingsScreen before init runs, so the first layout already
     * uses it.
     */
    public MoneyMenuScreen(long balance, String accountName, List<String> transactionHistory, List<String> shopHistory, int guiScale, boolean noRefunds, boolean noInvoices) {
        super(null, Component.translatable("gui.moneymod.main_screen"));
        this.balance = balance;
        this.accountName = accountName;
        this.transactionHistory = transactionHistory;
        this.shopHistory = shopHistory;
        this.guiScale = guiScale;
        GuiSettingsScreen.setGuiScale(guiScale);
        this.noRefunds = noRefunds;
        this.noInvoices = noInvoices;
    }

    @Override
    protected void init() {
        // Two rows of buttons. The settings button is square (its width is the button height) and
        // sits at the top right, and the right-hand column is placed to its left.
        int buttonHeight = h(22);
        int buttonWidth = w(108);
        int firstRowY = y(16);
        int secondRowY = y(44);
        int settingsButtonWidth = h(22);
        int settingsButtonX = panelX() + panelWidth() - settingsButtonWidth - scaled(8);
        int sidePadding = scaled(CONTENT_PAD_X);
        int leftButtonX = panelX() + sidePadding + scaled(31);
        int rightButtonX = settingsButtonX - buttonWidth - scaled(16);

        // Only sends a request; the accounts screen is not opened here.
        addRenderableWidget(new ScaledButton(leftButtonX, firstRowY, buttonWidth, buttonHeight, Component.translatable("gui.moneymod.accounts"), 1, button -> {
            ClientPlayNetworking.send(OpenAccountsRequestPayload.INSTANCE);
        }));
        addRenderableWidget(new ScaledButton(rightButtonX, firstRowY, buttonWidth, buttonHeight, Component.translatable("gui.moneymod.transactions"), 1, button -> {
            if (minecraft != null) {
                minecraft.setScreenAndShow(new TransferMoneyScreen(this));
            }
        }));

        // init runs again from updateData, so a change to noRefunds or noInvoices adds or removes
        // these buttons on the next refresh.
        if (!noRefunds) {
            addRenderableWidget(new ScaledButton(leftButtonX, secondRowY, buttonWidth, buttonHeight, Component.translatable("gui.moneymod.refunds"), 1, button -> {
                if (minecraft != null) {
                    ClientPlayNetworking.send(OpenRefundsRequestPayload.INSTANCE);
                }
            }));
        }

        if (!noInvoices) {
            // Kept in a field so drawInvoiceTooltip can test whether it is hovered.
            invoicesButton = new ScaledButton(rightButtonX, secondRowY, buttonWidth, buttonHeight, Component.translatable("gui.moneymod.invoices"), 1, button -> {
                // No action yet; hovering shows a "coming soon" tooltip
            });
            addRenderableWidget(invoicesButton);
        } else {
            // null makes drawInvoiceTooltip skip its tooltip.
            invoicesButton = null;
        }
        // A gear glyph labels the square settings button.
        addRenderableWidget(new ScaledButton(settingsButtonX, firstRowY, settingsButtonWidth, buttonHeight, Component.literal("\u2699"), 1, button -> {
            requestAdminSettings();
        }));
    }

    private void requestAdminSettings() {
        if (minecraft != null) {
            ClientPlayNetworking.send(OpenAdminSettingsRequestPayload.INSTANCE);
        }
    }

    /**
     * Checks run in order: player name, amount parse, amount sign, then MoneyMod.sendMoney. The
     * first failure shows one red message and returns. The inputs are cleared only after a
     * success.
     */
    private void sendMoney() {
        // The suggested name can replace the typed text here, so a partial name sends to the first
        // match.
        String playerName = resolvePlayerName();

        if (playerName.isEmpty()) {
            sendClientMessage(Component.translatable("error.moneymod.enter_player").withStyle(ChatFormatting.RED));
            return;
        }

        // parseAmount already showed its own error when it returns null.
        Double amount = parseAmount();
        if (amount == null) {
            return;
        }

        if (amount <= 0) {
            sendClientMessage(Component.translatable("error.moneymod.amount_positive").withStyle(ChatFormatting.RED));
            return;
        }

        // A false result is reported as a lack of funds.
        if (!MoneyMod.sendMoney(playerName, amount)) {
            sendClientMessage(Component.translatable("error.moneymod.not_enough_money").withStyle(ChatFormatting.RED));
            return;
        }

        sendClientMessage(Component.translatable(
                "message.moneymod.money_sent",
                MoneyMod.formatMoneyWithCurrency(amount),
                playerName
        ).withStyle(ChatFormatting.GREEN));

        clearInputs();
    }

    /**
     * Like sendMoney, but the name must also pass the player-name pattern because it is put into a
     * chat command.
     */
    private void receiveMoney() {
        String playerName = resolvePlayerName();

        if (playerName.isEmpty()) {
            sendClientMessage(Component.translatable("error.moneymod.enter_player").withStyle(ChatFormatting.RED));
            return;
        }

        if (!isValidPlayerName(playerName)) {
            sendClientMessage(Component.translatable("error.moneymod.invalid_player").withStyle(ChatFormatting.RED));
            return;
        }

        Double amount = parseAmount();
        if (amount == null) {
            return;
        }

        if (amount <= 0) {
            sendClientMessage(Component.translatable("error.moneymod.amount_positive").withStyle(ChatFormatting.RED));
            return;
        }

        // The invoice message is sent before MoneyMod.requestMoney, so when the message cannot be
        // sent, no request is made.
        if (!sendInvoiceCommand(playerName, amount)) {
            return;
        }

        MoneyMod.requestMoney(playerName, amount);

        sendClientMessage(Component.translatable(
                "message.moneymod.invoice_sent",
                MoneyMod.formatMoneyWithCurrency(amount),
                playerName
        ).withStyle(ChatFormatting.YELLOW));

        clearInputs();
    }

    /**
     * Reads the field in the format that formatAmountText produces, with dots as group separators
     * and a comma for decimals. Example: "1.234,5" becomes "1234.5" and parses to 1234.5. Text
     * that still fails to parse shows an error and returns null.
     */
    private Double parseAmount() {
        String normalizedAmount = amountField.getValue().trim().replace(".", "").replace(",", ".");

        try {
            return Double.parseDouble(normalizedAmount);
        } catch (NumberFormatException exception) {
            sendClientMessage(Component.translatable("error.moneymod.invalid_amount").withStyle(ChatFormatting.RED));
            return null;
        }
    }

    /**
     * Rewrites the amount field into its grouped form and moves the cursor to the end. It returns
     * early when nothing changes, so setting the same text never loops.
     */
    private void formatAmountInput(String value) {
        if (this.formattingAmount) {
            return;
        }

        String formatted = formatAmountText(value);

        if (formatted.equals(value)) {
            return;
        }

        this.formattingAmount = true;
        this.amountField.setValue(formatted);
        this.amountField.moveCursorToEnd(false);
        this.formattingAmount = false;
    }

    /**
     * Keeps only digits. The first comma starts the decimal part, which keeps at most two digits;
     * any other character is dropped, including typed dots, which formatIntegerPart puts back.
     * Example: "12345,678" gives "12.345,67".
     */
    private String formatAmountText(String value) {
        StringBuilder integerDigits = new StringBuilder();
        StringBuilder decimalDigits = new StringBuilder();
        boolean decimalPart = false;

        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);

            if (Character.isDigit(character)) {
                if (decimalPart) {
                    if (decimalDigits.length() < 2) {
                        decimalDigits.append(character);
                    }
                } else {
                    integerDigits.append(character);
                }
            } else if (character == ',' && !decimalPart) {
                decimalPart = true;
            }
        }

        String formattedInteger = formatIntegerPart(integerDigits.toString());

        // A trailing comma is kept even with no decimals yet, so "12," stays "12," while the user
        // types.
        if (decimalPart) {
            return formattedInteger + "," + decimalDigits;
        }

        return formattedInteger;
    }

    /**
     * BigInteger handles digit strings of any length and drops leading zeros, so "007" becomes
     * "7". A dot goes before each position whose remaining length is a multiple of 3. Example:
     * "1234567" gets dots before indexes 1 and 4, giving "1.234.567".
     */
    private String formatIntegerPart(String digits) {
        if (digits.isEmpty()) {
            return "";
        }

        BigInteger value = new BigInteger(digits);
        String normalizedDigits = value.toString();
        StringBuilder formatted = new StringBuilder();

        for (int index = 0; index < normalizedDigits.length(); index++) {
            if (index > 0 && (normalizedDigits.length() - index) % 3 == 0) {
                formatted.append('.');
            }

            formatted.append(normalizedDigits.charAt(index));
        }

        return formatted.toString();
    }

    /**
     * The suggestion is refreshed after clearing, so resolvePlayerName cannot reuse a stale name.
     */
    private void clearInputs() {
        amountField.setValue("");
        playerField.setValue("");
        updatePlayerSuggestion();
        setInitialFocus(playerField);
    }

    /**
     * Shows an error and returns false when invoices are disabled or there is no connection or
     * player. Otherwise it sends a private message to the target and returns true.
     */
    private boolean sendInvoiceCommand(String playerName, double amount) {
        if (noInvoices) {
            sendClientMessage(Component.translatable("error.moneymod.invoices_disabled").withStyle(ChatFormatting.RED));
            return false;
        }

        ClientPacketListener connection = minecraft == null ? null : minecraft.getConnection();

        if (connection == null || minecraft.player == null) {
            sendClientMessage(Component.translatable("error.moneymod.no_connection").withStyle(ChatFormatting.RED));
            return false;
        }

        String ownName = minecraft.player.getPlainTextName();
        // getString resolves the translated message to plain text, with the formatted amount and
        // the sender's own name filled in.
        String invoiceText = Component.translatable(
                "invoice.moneymod.message",
                MoneyMod.formatMoneyWithCurrency(amount),
                ownName
        ).getString();

        // sendCommand takes the command without its leading slash.
        connection.sendCommand("msg " + playerName + " " + invoiceText);
        return true;
    }

    private boolean isValidPlayerName(String playerName) {
        // 1 to 16 characters, each a letter, a digit or an underscore.
        return playerName.matches("[A-Za-z0-9_]{1,16}");
    }

    /**
     * When a suggestion exists and differs from the typed text, the suggestion wins and is written
     * back into the field. Example: typed "ste" with suggestion "Steve" resolves to "Steve".
     */
    private String resolvePlayerName() {
        String playerName = playerField.getValue().trim();

        if (!suggestedPlayerName.isEmpty() && !playerName.equals(suggestedPlayerName)) {
            playerName = suggestedPlayerName;
            playerField.setValue(playerName);
            playerField.setSuggestion("");
        }

        return playerName;
    }

    private void updatePlayerSuggestion() {
        String input = playerField.getValue().trim();
        Optional<String> suggestion = findPlayerSuggestion(input);

        if (suggestion.isPresent()) {
            suggestedPlayerName = suggestion.get();
            // Only the missing tail is shown: input "Ste" with suggestion "Steve" shows "ve". The
            // substring is in range because findPlayerSuggestion only returns names longer than
            // the input.
            playerField.setSuggestion(suggestedPlayerName.substring(input.length()));
        } else {
            suggestedPlayerName = "";
            playerField.setSuggestion("");
        }
    }

    /**
     * Runs every frame from extractRenderState while playerField is set, and rebuilds the
     * Tab-cycling list from online players whose names start with the input, ignoring case.
     * Empty input leaves the list empty.
     */
    private void updatePlayerMatches() {
        matchingPlayers.clear();

        if (minecraft == null) {
            return;
        }

        String input = playerField.getValue().trim().toLowerCase();

        if (input.isEmpty()) {
            return;
        }

        ClientPacketListener connection = minecraft.getConnection();

        if (connection == null) {
            return;
        }

        // Names keep the order in which the connection lists online players, and Tab cycles
        // through them in that order.
        connection.getOnlinePlayers().stream()
                .map(PlayerInfo::getProfile)
                .map(profile -> profile.name())
                .filter(name -> name.toLowerCase().startsWith(input))
                .forEach(matchingPlayers::add);
    }

    /**
     * Returns the first online player whose name starts with the input, ignoring case, and is
     * strictly longer than it. An exact match is skipped, so a suggestion never has an empty tail.
     */
    private Optional<String> findPlayerSuggestion(String input) {
        if (input.isEmpty() || minecraft == null) {
            return Optional.empty();
        }

        ClientPacketListener connection = minecraft.getConnection();

        if (connection == null) {
            return Optional.empty();
        }

        String inputLower = input.toLowerCase();

        return connection.getOnlinePlayers().stream()
                .map(PlayerInfo::getProfile)
                .map(profile -> profile.name())
                .filter(name -> name.length() > input.length())
                .filter(name -> name.toLowerCase().startsWith(inputLower))
                .findFirst();
    }

    /**
     * Shows the message only in the local player's chat, and drops it when there is no player.
     */
    private void sendClientMessage(Component message) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sendSystemMessage(message);
        }
    }

    /**
     * Order matters. The history background is drawn before super so the widgets appear over it.
     * Clearing the tooltip flag in drawHistoryArea comes before the cards can set it. The popup
     * and then the tooltip are drawn last so they sit on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.currentMouseX = mouseX;
        this.currentMouseY = mouseY;
        if (playerField != null) {
            updatePlayerMatches();
        }

        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();

        drawHistoryArea(guiGraphics);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.centeredText(font, accountName, panelX + panelWidth / 2, panelY + scaled(18), 0xFFFFFFFF);
        drawBalance(guiGraphics);
        drawHistoryText(guiGraphics);
        drawTransactionHistory(guiGraphics);
        drawInvoiceTooltip(guiGraphics, mouseX, mouseY);
        drawRefundPopup(guiGraphics);
        drawRefundTooltip(guiGraphics);
    }

    /**
     * The tooltip box follows the cursor and has a fixed width of 77 px.
     */
    private void drawInvoiceTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        if (invoicesButton != null && invoicesButton.isHovered()) {
            guiGraphics.fill(mouseX + 8, mouseY - 2, mouseX + 85, mouseY + 12, 0xEE000000);
            guiGraphics.outline(mouseX + 8, mouseY - 2, 77, 14, 0xFFFFFFFF);
            guiGraphics.text(font, Component.translatable("gui.moneymod.coming_soon"), mouseX + 12, mouseY + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Centered on the whole screen with fixed pixel sizes. The Yes button is at +40 and the No
     * button at +140, each 60 by 20. Their positions are stored for handleRefundPopup.
     */
    private void drawRefundPopup(GuiGraphicsExtractor guiGraphics) {
        if (refundPopupOpen) {
            int popupWidth = 220;
            int popupHeight = 90;
            int popupX = (this.width - popupWidth) / 2;
            int popupY = (this.height - popupHeight) / 2;

            refundYesX = popupX + 40;
            refundYesY = popupY + popupHeight - 25;
            refundNoX = popupX + 140;
            refundNoY = popupY + popupHeight - 25;

            guiGraphics.fill(popupX, popupY, popupX + popupWidth, popupY + popupHeight, 0xFF202020);
            guiGraphics.outline(popupX, popupY, popupWidth, popupHeight, 0xFF000000);
            guiGraphics.centeredText(font, Component.translatable("refund.moneymod.send"), this.width / 2, popupY + 10, 0xFFFFFFFF);
            guiGraphics.centeredText(font, Component.translatable("refund.moneymod.confirm_line1"), this.width / 2, popupY + 32, 0xFFCCCCCC);
            guiGraphics.centeredText(font, Component.translatable("refund.moneymod.confirm_line2"), this.width / 2, popupY + 44, 0xFFCCCCCC);
            guiGraphics.fill(refundYesX, refundYesY, refundYesX + 60, refundYesY + 20, 0xFF444444);
            guiGraphics.centeredText(font, Component.translatable("gui.moneymod.yes"), refundYesX + 30, refundYesY + 6, 0xFFFFFFFF);
            guiGraphics.fill(refundNoX, refundNoY, refundNoX + 60, refundNoY + 20, 0xFF444444);
            guiGraphics.centeredText(font, Component.translatable("gui.moneymod.no"), refundNoX + 30, refundNoY + 6, 0xFFFFFFFF);
        }
    }

    /**
     * Uses the mouse position stored this frame, and is shown only when drawRefundButton set the
     * flag during this frame.
     */
    private void drawRefundTooltip(GuiGraphicsExtractor guiGraphics) {
        if (!showRefundTooltip) {
            return;
        }

        guiGraphics.fill(currentMouseX + 9, currentMouseY - 1, currentMouseX + 154, currentMouseY + 11, 0xEE000000);
        guiGraphics.outline(currentMouseX + 8, currentMouseY - 2, 147, 14, 0xFFFFFFFF);
        guiGraphics.text(font, Component.translatable("refund.moneymod.send"), currentMouseX + 22, currentMouseY + 1, 0xFFFFFFFF);
    }

    /**
     * %,d groups digits in the default locale's style and any comma is then turned into a dot.
     * Example: 1234567 gives "1,234,567 $" and then "1.234.567 $" in locales that group with
     * commas.
     */
    private void drawBalance(GuiGraphicsExtractor guiGraphics) {
        String balance = String.format("%,d $", this.balance).replace(',', '.');
        int panelX = panelX();
        int panelWidth = panelWidth();

        int balanceX = panelX + panelWidth / 2;
        // The box is at least w(86) wide and grows with the text, plus 20 px of padding.
        int boxWidth = Math.max(w(86), w(font.width(balance) + 20));
        int boxHeight = h(19);

        int boxX = balanceX - boxWidth / 2;
        int boxY = y(30);

        guiGraphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, BALANCE_BOX_COLOR);
        guiGraphics.outline(boxX, boxY, boxWidth, boxHeight, 0xFF000000);
        // Light top and left lines and dark bottom and right lines give the box a raised bevel.
        guiGraphics.horizontalLine(boxX + 1, boxX + boxWidth - 2, boxY + 1, 0xFF606060);
        guiGraphics.verticalLine(boxX + 1, boxY + 1, boxY + boxHeight - 2, 0xFF606060);
        guiGraphics.horizontalLine(boxX + 1, boxX + boxWidth - 2, boxY + boxHeight - 1, 0xFF080808);
        guiGraphics.verticalLine(boxX + boxWidth - 1, boxY + 1, boxY + boxHeight - 2, 0xFF080808);
        guiGraphics.centeredText(font, balance, balanceX, boxY + scaled(6), 0xFF55FF55);
    }

    /**
     * Fills a header strip of height h(28) above the history area and the area itself, then draws
     * a vertical divider at the middle that splits the two columns.
     */
    private void drawHistoryArea(GuiGraphicsExtractor guiGraphics) {
        int x = historyX();
        int y = historyY();
        int width = historyWidth();
        int height = historyHeight();
        showRefundTooltip = false;
        int topHeight = h(28);

        guiGraphics.fill(x, y - topHeight, x + width, y, 0xFF202020);
        guiGraphics.fill(x, y, x + width, y + height, 0xFF1E1E1E);
        guiGraphics.outline(x, y, width, height, 0xFF000000);
        guiGraphics.verticalLine(x + width / 2, y - topHeight, y + height, 0xFF303030);
    }

    private void drawHistoryText(GuiGraphicsExtractor guiGraphics) {
        int x = historyX();
        int y = historyY();
        int width = historyWidth();
        int leftCenter = x + width / 4;
        int rightCenter = x + width * 3 / 4;

        guiGraphics.centeredText(font, Component.translatable("history.moneymod.transactions"), leftCenter, y - scaled(20), 0xFFFFFFFF);
        guiGraphics.horizontalLine(x + 10, x + width / 2 - 10, y - scaled(8), 0xFF404040);
        int historyHeight = historyHeight();

        guiGraphics.centeredText(font, Component.translatable("history.moneymod.shop"), rightCenter, y - scaled(20), 0xFFFFFFFF);
        guiGraphics.horizontalLine(x + width / 2 + 10, x + width - 10, y - scaled(8), 0xFF404040);

        if (shopHistory.isEmpty()) {
            // The placeholder is centered in the right half, at x + 3/4 of the width.
            guiGraphics.centeredText(font, Component.translatable("history.moneymod.no_shop_actions"), x + width / 2 + width / 4, y + historyHeight / 2 - 6, 0xFFD0D0D0);
        } else {
            // Starts at the same scrolled row position as the transaction column, so both columns
            // move together.
            int rowY = y + 10 - transactionScroll;

            for (String rawEntry : shopHistory) {
                ShopEntry shopEntry = new ShopEntry(rawEntry);

                if (!shopEntry.valid()) {
                    // An entry that does not parse still takes up a row, so row positions follow
                    // list positions.
                    rowY += TRANSACTION_ROW_SPACING;
                    continue;
                }

                // Rows more than 50 px outside the area are skipped. This column sets no scissor,
                // so a card near the edge is drawn in full.
                if (rowY + TRANSACTION_CARD_HEIGHT < y - 50 || rowY > y + historyHeight + 50) {
                    rowY += TRANSACTION_ROW_SPACING;
                    continue;
                }

                int cardX = x + width / 2 + TRANSACTION_CARD_MARGIN;
                int cardWidth = (width / 2) - (TRANSACTION_CARD_MARGIN + 4);
                drawShopCard(guiGraphics, shopEntry, cardX, cardWidth, rowY);
                rowY += TRANSACTION_ROW_SPACING;
            }
        }
    }

    private void drawTransactionHistory(GuiGraphicsExtractor guiGraphics) {
        if (transactionHistory.isEmpty()) {
            drawNoTransactions(guiGraphics);
            return;
        }

        drawTransactionCards(guiGraphics);
    }

    private void drawNoTransactions(GuiGraphicsExtractor guiGraphics) {
        int x = historyX();
        int y = historyY();
        int width = historyWidth();
        int historyHeight = historyHeight();
        Component text = Component.translatable("history.moneymod.no_transactions");
        guiGraphics.centeredText(font, text, x + width / 4, y + historyHeight / 2, 0xFFD0D0D0);
    }

    /**
     * Clips drawing to the left half of the history area, so cards scrolled past its edges are cut
     * off. The rowY start and spacing here must match handleRefundClick so the hit boxes line up
     * with the drawn buttons.
     */
    private void drawTransactionCards(GuiGraphicsExtractor guiGraphics) {
        int x = historyX();
        int y = historyY();
        int width = historyWidth();
        int historyHeight = historyHeight();
        int rowY = y + 10 - transactionScroll;
        guiGraphics.enableScissor(x, y, x + width / 2, y + historyHeight);

        for (String entry : transactionHistory) {
            TransactionEntry transaction = new TransactionEntry(entry);

            int cardX = x + TRANSACTION_CARD_MARGIN;
            int cardWidth = (width / 2) - (TRANSACTION_CARD_MARGIN + 4);

            // Skip if card is outside visible area (plus some buffer)
            if (rowY + TRANSACTION_ROW_SPACING < y - 50 || rowY > y + historyHeight + 50) {
                rowY += TRANSACTION_ROW_SPACING;
                continue;
            }

            drawTransactionCard(guiGraphics, transaction, cardX, cardWidth, rowY);
            rowY += TRANSACTION_ROW_SPACING;
        }

        guiGraphics.disableScissor();
    }

    /**
     * Draws the background first so the face, text and refund button appear on top of it.
     */
    private void drawTransactionCard(GuiGraphicsExtractor guiGraphics, TransactionEntry transaction, int cardX, int cardWidth, int rowY) {
        drawTransactionCardBackground(guiGraphics, cardX, cardWidth, rowY);
        drawPlayerSkin(guiGraphics, transaction.uuid(), cardX, rowY);
        drawTransactionCardText(guiGraphics, cardX, cardWidth, rowY,
                transaction.player(), transaction.senderAccount(), transaction.amount(),
                transaction.date(), transaction.time(), transaction.balance());
        drawRefundIfNeeded(guiGraphics, canShowRefundButton(transaction), transaction.refunded(),
                transaction.declined(), transaction.refundPending(), cardX, cardWidth, rowY);
    }

    /**
     * Each scroll notch moves the view by 20 px, and upward scrolling reduces the offset. The
     * maximum uses the longer list: 10 entries × 50 with a history height of 200 gives 500 - 200 +
     * 20 = 320. The event is always consumed.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        transactionScroll -= (int) (scrollY * 20);

        if (transactionScroll < 0) {
            transactionScroll = 0;
        }

        int maxEntries = Math.max(transactionHistory.size(), shopHistory.size());
        int maxScroll = Math.max(0, maxEntries * TRANSACTION_ROW_SPACING - historyHeight() + 20);

        if (transactionScroll > maxScroll) {
            transactionScroll = maxScroll;
        }

        return true;
    }

    /**
     * Walks every entry and advances rowY by the row spacing exactly as drawTransactionCards does,
     * so each button's hit box matches where it was drawn. Returns true at the first button hit
     * and opens the popup for that entry.
     */
    private boolean handleRefundClick(double mouseX, double mouseY, int x, int y, int width, int rowY) {
        for (int i = 0; i < transactionHistory.size(); i++) {
            String rawEntry = transactionHistory.get(i);

            TransactionEntry transaction = new TransactionEntry(rawEntry);

            if (!canShowRefundButton(transaction)) {
                // Rows without a button still take their place in the layout.
                rowY += TRANSACTION_ROW_SPACING;
                continue;
            }

            int cardX = x + TRANSACTION_CARD_MARGIN;
            int cardWidth = (width / 2) - (TRANSACTION_CARD_MARGIN + 4);

            // Only outgoing entries younger than 24 hours without a PENDING, REFUNDED or DECLINED
            // status can open the popup.
            if (!transaction.refundPending()) {
                if (!transaction.refunded()) {
                    if (!transaction.declined()) {
                        if (isRefundButtonClicked(mouseX, mouseY, cardX, cardWidth, rowY)) {
                            openRefundPopup(i);
                            return true;
                        }
                    }
                }
            }

            rowY += TRANSACTION_ROW_SPACING;
        }

        return false;
    }

    /**
     * The popup is drawn from the next frame on, and its button positions are stored then.
     */
    private void openRefundPopup(int transactionIndex) {
        refundIndex = transactionIndex;
        refundPopupOpen = true;
    }

    /**
     * Consumes clicks on Yes or No, and closes the popup without action when no entry is selected.
     * Other clicks return false and go on to the cards and the widgets.
     */
    private boolean handleRefundPopup(double mouseX, double mouseY) {
        if (!refundPopupOpen) {
            return false;
        }

        // refundIndex is -1 here when updateData could no longer find the popup's entry.
        if (refundIndex < 0) {
            closeRefundPopup();
            return true;
        }

        if (isPopupButtonClicked(mouseX, mouseY, refundYesX, refundYesY)) {
            // The raw entry is sent, then ";PENDING" is added locally so the card shows the
            // hourglass and stops opening the popup until fresh data replaces the list.
            TransactionEntry transaction = new TransactionEntry(transactionHistory.get(refundIndex));
            ClientPlayNetworking.send(new RefundRequestPayload(transaction.raw()));
            transactionHistory.set(refundIndex, transaction.raw() + ";PENDING");
            closeRefundPopup();
            return true;
        }

        if (isPopupButtonClicked(mouseX, mouseY, refundNoX, refundNoY)) {
            closeRefundPopup();
            return true;
        }

        return false;
    }

    /**
     * Parses a date and time such as "05.03.24" and "14:30" with the pattern dd.MM.yy HH:mm. Any
     * parse failure returns false, which hides the refund button. toHours truncates, so 23 h 59
     * min still counts as younger.
     */
    private boolean isYoungerThan24Hours(String date, String time) {
        try {
            LocalDateTime transactionTime = LocalDateTime.parse(date + " " + time, DateTimeFormatter.ofPattern("dd.MM.yy HH:mm"));
            return Duration.between(transactionTime, LocalDateTime.now()).toHours() < 24;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A refund button is offered only for outgoing entries inside the 24-hour window; the status
     * checks happen where it is drawn and clicked.
     */
    private boolean canShowRefundButton(TransactionEntry transaction) {
        return transaction.outgoing() && isYoungerThan24Hours(transaction.date(), transaction.time());
    }

    /**
     * Saves the typed values, the suggestion, the scroll position and the popup's raw entry before
     * anything changes. It then copies the new data into the existing lists and rebuilds the
     * widgets with init. Afterwards it restores the saved values so the refresh does not discard
     * what the user was doing.
     */
    public void updateData(long balance, String accountName, List<String> transactionHistory, List<String> shopHistory, int guiScale, boolean noRefunds, boolean noInvoices) {
        String amountValue = amountField == null ? "" : amountField.getValue();
        String playerValue = playerField == null ? "" : playerField.getValue();
        String suggestedName = suggestedPlayerName;
        int scrollPosition = transactionScroll;
        // The raw entry is read before the list is cleared.
        String refundEntry = refundIndex < 0 ? null : this.transactionHistory.get(refundIndex);

        this.balance = balance;
        this.accountName = accountName;
        this.guiScale = guiScale;
        GuiSettingsScreen.setGuiScale(guiScale);
        this.noRefunds = noRefunds;
        this.noInvoices = noInvoices;
        this.transactionHistory.clear();
        this.transactionHistory.addAll(transactionHistory);
        this.shopHistory.clear();
        this.shopHistory.addAll(shopHistory);
        // An open refund popup follows its entry; one that is gone closes it on the next click.
        refundIndex = refundEntry == null ? -1 : this.transactionHistory.indexOf(refundEntry);
        clearWidgets();
        init();

        if (amountField != null) {
            amountField.setValue(amountValue);
        }

        if (playerField != null) {
            playerField.setValue(playerValue);
        }

        // Restored after init, so the values from before the rebuild replace anything init set.
        suggestedPlayerName = suggestedName;
        transactionScroll = scrollPosition;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        int x = historyX();
        int y = historyY();
        int width = historyWidth();
        int rowY = y + 10 - transactionScroll;

        // The open popup takes its own clicks first. Cards scrolled out of the history area are
        // clipped away, so a click there reaches none of them.
        if (handleRefundPopup(mouseX, mouseY)) {
            return true;
        }

        // Refund buttons are tested only when the click falls within the vertical extent of the
        // history area.
        if (mouseY >= y && mouseY <= y + historyHeight() && handleRefundClick(mouseX, mouseY, x, y, width, rowY)) {
            return true;
        }

        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    /**
     * Tab is consumed even when there are no matches, so it never moves the focus. matchingPlayers
     * is only filled while playerField is set, so a non-empty list means playerField exists.
     */
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Tab cycles through matching online player names
        if (keyEvent.key() == GLFW.GLFW_KEY_TAB) {
            if (matchingPlayers.isEmpty()) {
                return true;
            }

            suggestionIndex++;

            if (suggestionIndex >= matchingPlayers.size()) {
                suggestionIndex = 0;
            }

            playerField.setValue(matchingPlayers.get(suggestionIndex));
            playerField.setSuggestion("");
            return true;
        }

        return super.keyPressed(keyEvent);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The card runs from rowY - 2 to rowY + 38, and its fill lightens while the mouse is over it.
     * Light top and left lines and dark bottom and right lines give it a bevel.
     */
    private void drawTransactionCardBackground(GuiGraphicsExtractor guiGraphics, int cardX, int cardWidth, int rowY) {
        guiGraphics.fill(cardX, rowY - 2, cardX + cardWidth, rowY + TRANSACTION_CARD_HEIGHT - 2,
                isCardHovered(cardX, cardWidth, rowY) ? 0xFF303030 : HISTORY_ROW_COLOR);
        guiGraphics.outline(cardX, rowY - 2, cardWidth, TRANSACTION_CARD_HEIGHT, 0xFF000000);
        guiGraphics.horizontalLine(cardX + 1, cardX + cardWidth - 2, rowY - 1, 0xFF606060);
        guiGraphics.verticalLine(cardX + 1, rowY - 1, rowY + TRANSACTION_CARD_HEIGHT - 3, 0xFF606060);
        guiGraphics.horizontalLine(cardX + 1, cardX + cardWidth - 2, rowY + TRANSACTION_CARD_HEIGHT - 2, 0xFF080808);
        guiGraphics.verticalLine(cardX + cardWidth - 1, rowY, rowY + TRANSACTION_CARD_HEIGHT - 2, 0xFF080808);
    }

    private void drawPlayerSkin(GuiGraphicsExtractor guiGraphics, String uuid, int cardX, int rowY) {
        drawPlayerFace(guiGraphics, uuid, cardX, rowY);
    }

    /**
     * The hover test includes the edges. The texture fills 12 by 12 px inside a 1 px border. A
     * pending refund shows the hourglass instead of the refund icon. Hovering sets the flag that
     * drawRefundTooltip reads later in the same frame.
     */
    private void drawRefundButton(GuiGraphicsExtractor guiGraphics, int cardX, int cardWidth, int rowY, boolean refundPending) {
        int refundX = getRefundButtonX(cardX, cardWidth);
        int refundY = getRefundButtonY(rowY);
        boolean hovered = currentMouseX >= refundX && currentMouseX <= refundX + REFUND_BUTTON_SIZE &&
                currentMouseY >= refundY && currentMouseY <= refundY + REFUND_BUTTON_SIZE;

        guiGraphics.fill(refundX, refundY, refundX + REFUND_BUTTON_SIZE, refundY + REFUND_BUTTON_SIZE,
                hovered ? 0xFF555555 : 0xFF2B2B2B);
        guiGraphics.outline(refundX, refundY, REFUND_BUTTON_SIZE, REFUND_BUTTON_SIZE, 0xFF000000);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, refundPending ? HOURGLASS_TEXTURE : REFUND_TEXTURE,
                refundX + 1, refundY + 1, 0, 0, REFUND_BUTTON_SIZE - 2, REFUND_BUTTON_SIZE - 2,
                REFUND_BUTTON_SIZE - 2, REFUND_BUTTON_SIZE - 2);

        if (hovered) {
            showRefundTooltip = true;
        }
    }

    /**
     * Refunded and declined entries lose the button, while pending ones keep it with the
     * hourglass.
     */
    private void drawRefundIfNeeded(GuiGraphicsExtractor guiGraphics, boolean canRefund, boolean refunded, boolean declined, boolean refundPending, int cardX, int cardWidth, int rowY) {
        if (!canRefund || refunded || declined) {
            return;
        }

        drawRefundButton(guiGraphics, cardX, cardWidth, rowY, refundPending);
    }

    private void drawTransactionCardText(GuiGraphicsExtractor guiGraphics, int cardX, int cardWidth, int rowY, String player, String senderAccount, String amount, String date, String time, String balance) {
        drawTransactionHeader(guiGraphics, player, senderAccount, amount, cardX, cardWidth, rowY);
        drawTransactionFooter(guiGraphics, date, time, balance, cardX, cardWidth, rowY);
    }

    /**
     * Draws a skin only for players the connection currently lists. The 16 px outline is drawn
     * either way, so offline senders get an empty frame.
     */
    private void drawPlayerFace(GuiGraphicsExtractor guiGraphics, String uuid, int cardX, int rowY) {
        PlayerInfo info = Minecraft.getInstance().getConnection().getPlayerInfo(UUID.fromString(uuid));

        if (info != null) {
            EntityModelSet models = Minecraft.getInstance().getEntityModels();
            PlayerSkinWidget playerSkinWidget = new PlayerSkinWidget(cardX + 6, rowY + 3, models, info::getSkin);
            playerSkinWidget.extractRenderState(guiGraphics, currentMouseX, currentMouseY, 0);
        }

        guiGraphics.outline(cardX + 6, rowY + 3, 16, 16, 0xFF000000);
    }

    /**
     * The amount is right-aligned, 22 px from the card edge. The name and account text is clipped
     * to end 8 px before the amount so the two never overlap. Amounts starting with "-" are red.
     */
    private void drawTransactionHeader(GuiGraphicsExtractor guiGraphics, String player, String senderAccount, String amount, int cardX, int cardWidth, int rowY) {
        String amountText = amount + "$";
        int amountX = cardX + cardWidth - font.width(amountText) - 22;
        int textLimitX = amountX - 8;
        guiGraphics.enableScissor(cardX + 28, rowY, textLimitX, rowY + 14);
        guiGraphics.text(font, player + " / " + senderAccount, cardX + 30, rowY + 4, 0xFFFFFFFF);
        guiGraphics.disableScissor();
        guiGraphics.text(font, amountText, amountX, rowY + 4, amount.startsWith("-") ? 0xFFFF5555 : 0xFF55FF55);
    }

    /**
     * Date, label and balance sit at fixed offsets from the card's left edge under the separator
     * line.
     */
    private void drawTransactionFooter(GuiGraphicsExtractor guiGraphics, String date, String time, String balance, int cardX, int cardWidth, int rowY) {
        guiGraphics.horizontalLine(cardX + 6, cardX + cardWidth - 6, rowY + 18, 0xFF5A5A5A);
        guiGraphics.text(font, date + " " + time, cardX + 30, rowY + 22, 0xFFC0C0C0);
        guiGraphics.text(font, Component.translatable("gui.moneymod.balance_short"), cardX + 105, rowY + 22, 0xFFC0C0C0);
        guiGraphics.text(font, balance + "$", cardX + 120, rowY + 22, 0xFF55FF55);
    }

    private int getRefundButtonX(int cardX, int cardWidth) {
        return cardX + cardWidth - REFUND_BUTTON_OFFSET_X;
    }

    private int getRefundButtonY(int rowY) {
        return rowY + REFUND_BUTTON_OFFSET_Y;
    }

    private boolean isRefundButtonClicked(double mouseX, double mouseY, int cardX, int cardWidth, int rowY) {
        int refundX = getRefundButtonX(cardX, cardWidth);
        int refundY = getRefundButtonY(rowY);

        return mouseX >= refundX && mouseX <= refundX + REFUND_BUTTON_SIZE &&
                mouseY >= refundY && mouseY <= refundY + REFUND_BUTTON_SIZE;
    }

    /**
     * The hit box matches the 60 by 20 fill drawn in drawRefundPopup.
     */
    private boolean isPopupButtonClicked(double mouseX, double mouseY, int buttonX, int buttonY) {
        return mouseX >= buttonX && mouseX <= buttonX + 60 && mouseY >= buttonY && mouseY <= buttonY + 20;
    }

    private void closeRefundPopup() {
        refundIndex = -1;
        refundPopupOpen = false;
    }

    /**
     * True for entries ending with one of the three status suffixes that a refund can add.
     */
    private boolean hasRefundStatus(String entry) {
        return entry.endsWith(";PENDING") || entry.endsWith(";REFUNDED") || entry.endsWith(";DECLINED");
    }

    /**
     * Shop cards span rowY to rowY + 40. The item name loses one character at a time until it fits
     * in cardWidth - 90. The price sign and color come from buy(): purchases show "-" in red and
     * sales show "+" in green.
     */
    private void drawShopCard(GuiGraphicsExtractor guiGraphics, ShopEntry shopEntry, int cardX, int cardWidth, int rowY) {
        guiGraphics.fill(cardX, rowY, cardX + cardWidth, rowY + TRANSACTION_CARD_HEIGHT,
                isCardHovered(cardX, cardWidth, rowY) ? 0xFF303030 : HISTORY_ROW_COLOR);
        guiGraphics.outline(cardX, rowY, cardWidth, TRANSACTION_CARD_HEIGHT, 0xFF000000);
        guiGraphics.item(shopEntry.item().getDefaultInstance(), cardX + 6, rowY + 11);

        String itemName = shopEntry.item().getName(shopEntry.item().getDefaultInstance()).getString();

        while (font.width(itemName) > cardWidth - 90) {
            itemName = itemName.substring(0, itemName.length() - 1);
        }

        guiGraphics.text(font, itemName, cardX + 28, rowY + 6, 0xFFFFFFFF);
        guiGraphics.text(font, "Menge: x" + shopEntry.amount(), cardX + 8, rowY + 31, 0xFFC0C0C0);

        String priceText = (shopEntry.buy() ? "-" : "+") + shopEntry.price() + "$";
        int priceX = cardX + cardWidth - font.width(priceText) - 8;
        guiGraphics.text(font, priceText, priceX, rowY + 6, shopEntry.buy() ? 0xFFFF5555 : 0xFF55FF55);
        guiGraphics.horizontalLine(cardX + 6, cardX + cardWidth - 6, rowY + 18, 0xFF5A5A5A);
        guiGraphics.text(font, shopEntry.date() + " " + shopEntry.time(), cardX + 28, rowY + 22, 0xFFC0C0C0);
        guiGraphics.text(font, Component.translatable("gui.moneymod.balance_short"), cardX + 105, rowY + 22, 0xFFC0C0C0);
        guiGraphics.text(font, MoneyMod.formatMoney(shopEntry.balance()), cardX + 120, rowY + 22, 0xFF55FF55);
    }
}
