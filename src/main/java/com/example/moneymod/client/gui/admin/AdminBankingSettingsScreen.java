/*
 * Shows an admin form that edits the server's banking settings, seeded from an
 * OpenAdminSettingsPayload. The constructor copies the three on/off states out of the payload.
 * init builds a two-column grid of edit boxes and toggle buttons, five rows deep, and
 * extractRenderState redraws a yellow header label above each widget every frame using the same
 * grid arithmetic. Save gathers the field values into a SaveBankingSettingsPayload, sends it
 * through Fabric client networking and returns to the parent screen; Back returns without sending
 * anything.
 */
package com.example.moneymod.client.gui.admin;

import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;
import com.example.moneymod.network.admin.SaveBankingSettingsPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AdminBankingSettingsScreen extends MoneyScreen {

    /**
     * Kept for the life of the screen: its values seed the fields, and parseIntField falls back to
     * them when a field does not hold a valid integer.
     */
    private final OpenAdminSettingsPayload payload;

    private Button invoicesButton;
    private Button refundsButton;
    private Button transferConfirmationButton;

    private EditBox currencyField;
    private EditBox maxAccountsField;
    private EditBox startBalanceField;
    private EditBox maxBalanceField;
    private EditBox minTransferField;
    private EditBox maxTransferField;
    private EditBox dailyTransferField;
    private Button saveButton;
    private Button backButton;

    private static final int HEADER_TEXT_COLOR = 0xFFFFCC55;

    /**
     * Local toggle state for the three on/off buttons; only saveSettings reads it, so flipping a
     * button changes nothing on the server until Save is pressed.
     */
    private boolean invoicesEnabled;
    private boolean refundsEnabled;
    private boolean transferConfirmationEnabled;

    public AdminBankingSettingsScreen(Screen parent, OpenAdminSettingsPayload payload) {
        super(parent, Component.translatable("admin.moneymod.banking_settings"));
        this.payload = payload;
        // The payload stores invoices and refunds as negative flags, so they are inverted here and
        // inverted again in saveSettings; transfer confirmation comes from buyConfirmation without
        // inversion.
        this.invoicesEnabled = !payload.noInvoices();
        this.refundsEnabled = !payload.noRefunds();
        this.transferConfirmationEnabled = payload.buyConfirmation();
    }

    @Override
    protected void init() {
        int leftX = this.contentLeft();
        // Two equal columns with a w(20) gutter: if contentWidth() were 400 and w(20) returned 20,
        // each field would be 190 wide and the right column would start at leftX + 210.
        // extractRenderState repeats this arithmetic, so both must change together or the labels
        // drift off their widgets.
        int fieldWidth = (this.contentWidth() - w(20)) / 2;
        int rightX = leftX + fieldWidth + w(20);
        int y = this.contentTop() + h(6);
        int row = h(35);

        // Widgets sit h(14) below the row top, which leaves room for the header label that
        // extractRenderState draws at y + h(2).
        this.maxAccountsField = new EditBox(this.font, leftX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.maxAccountsField.setValue(Integer.toString(payload.maxAccountsPerPlayer()));
        this.addRenderableWidget(this.maxAccountsField);

        // Each toggle flips its flag and relabels itself in place, so the caption always matches
        // the value saveSettings will send.
        invoicesButton = this.addRenderableWidget(Button.builder(Component.translatable(invoicesEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"), b -> {
            invoicesEnabled = !invoicesEnabled;
            b.setMessage(Component.translatable(invoicesEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"));
        }).bounds(rightX, y + h(14), fieldWidth, h(BUTTON_HEIGHT)).build());

        y += row;

        refundsButton = this.addRenderableWidget(Button.builder(Component.translatable(refundsEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"), b -> {
            refundsEnabled = !refundsEnabled;
            b.setMessage(Component.translatable(refundsEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"));
        }).bounds(leftX, y + h(14), fieldWidth, h(BUTTON_HEIGHT)).build());

        transferConfirmationButton = this.addRenderableWidget(Button.builder(Component.translatable(transferConfirmationEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"), b -> {
            transferConfirmationEnabled = !transferConfirmationEnabled;
            b.setMessage(Component.translatable(transferConfirmationEnabled ? "admin.moneymod.state_on" : "admin.moneymod.state_off"));
        }).bounds(rightX, y + h(14), fieldWidth, h(BUTTON_HEIGHT)).build());

        y += row;

        this.currencyField = new EditBox(this.font, leftX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.currencyField.setValue(payload.currencySymbol());
        this.addRenderableWidget(this.currencyField);

        this.startBalanceField = new EditBox(this.font, rightX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.startBalanceField.setValue(Integer.toString(payload.startingBalance()));
        this.addRenderableWidget(this.startBalanceField);

        y += row;

        this.maxBalanceField = new EditBox(this.font, leftX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.maxBalanceField.setValue(Integer.toString(payload.maxBalancePerAccount()));
        this.addRenderableWidget(this.maxBalanceField);

        this.minTransferField = new EditBox(this.font, rightX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.minTransferField.setValue(Integer.toString(payload.minTransferAmount()));
        this.addRenderableWidget(this.minTransferField);

        y += row;

        this.maxTransferField = new EditBox(this.font, leftX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.maxTransferField.setValue(Integer.toString(payload.maxTransferAmount()));
        this.addRenderableWidget(this.maxTransferField);

        this.dailyTransferField = new EditBox(this.font, rightX, y + h(14), fieldWidth, h(FIELD_HEIGHT), Component.empty());
        this.dailyTransferField.setValue(Integer.toString(payload.dailyTransferLimit()));
        this.addRenderableWidget(this.dailyTransferField);

        // Back and Save are pinned h(36) above the panel's bottom edge, regardless of how many
        // rows the grid uses.
        this.backButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(this.contentLeft(), this.panelY() + this.panelHeight() - h(36), w(120), h(BUTTON_HEIGHT)).build());
        this.saveButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.moneymod.save"), b -> saveSettings())
                .bounds(this.contentRight() - w(120), this.panelY() + this.panelHeight() - h(36), w(120), h(BUTTON_HEIGHT)).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Base rendering runs first so the labels drawn below are painted on top of the panel
        // background.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int leftX = this.contentLeft();
        int fieldWidth = (this.contentWidth() - w(20)) / 2;
        int rightX = leftX + fieldWidth + w(20);
        int y = this.contentTop() + h(6);
        int row = h(35);

        // Labels must follow the widget order in init row by row; each left/right pair here
        // mirrors the pair of widgets placed there.
        graphics.text(this.font, Component.translatable("admin.moneymod.admin_max_accounts"), leftX + w(2), y + h(2), HEADER_TEXT_COLOR);
        graphics.text(this.font, Component.translatable("admin.moneymod.invoices"), rightX + w(2), y + h(2), HEADER_TEXT_COLOR);

        y += row;

        graphics.text(this.font, Component.translatable("admin.moneymod.refunds"), leftX + w(2), y + h(2), HEADER_TEXT_COLOR);
        graphics.text(this.font, Component.translatable("admin.moneymod.transfer_confirmation"), rightX + w(2), y + h(2), HEADER_TEXT_COLOR);

        y += row;

        graphics.text(this.font, Component.translatable("admin.moneymod.currency"), leftX + w(2), y + h(2), HEADER_TEXT_COLOR);
        graphics.text(this.font, Component.translatable("admin.moneymod.start_balance"), rightX + w(2), y + h(2), HEADER_TEXT_COLOR);

        y += row;

        graphics.text(this.font, Component.translatable("admin.moneymod.admin_max_balance"), leftX + w(2), y + h(2), HEADER_TEXT_COLOR);
        graphics.text(this.font, Component.translatable("admin.moneymod.admin_min_transfer"), rightX + w(2), y + h(2), HEADER_TEXT_COLOR);

        y += row;

        graphics.text(this.font, Component.translatable("admin.moneymod.admin_max_transfer"), leftX + w(2), y + h(2), HEADER_TEXT_COLOR);
        graphics.text(this.font, Component.translatable("admin.moneymod.admin_daily_transfer_limit"), rightX + w(2), y + h(2), HEADER_TEXT_COLOR);
    }

    private void saveSettings() {
        // Argument order matters here. The currency text is sent as typed, the two negative flags
        // are re-inverted, and each numeric field falls back to its original payload value if it
        // cannot be parsed.
        ClientPlayNetworking.send(new SaveBankingSettingsPayload(
                currencyField.getValue(),
                !invoicesEnabled,
                !refundsEnabled,
                transferConfirmationEnabled,
                parseIntField(startBalanceField, payload.startingBalance()),
                parseIntField(maxAccountsField, payload.maxAccountsPerPlayer()),
                parseIntField(maxBalanceField, payload.maxBalancePerAccount()),
                parseIntField(minTransferField, payload.minTransferAmount()),
                parseIntField(maxTransferField, payload.maxTransferAmount()),
                parseIntField(dailyTransferField, payload.dailyTransferLimit())));

        // Closing right after sending returns to the parent without waiting for any reply from the
        // server.
        this.onClose();
    }

    /**
     * Returns the fallback whenever Integer.parseInt throws, which covers empty text, spaces,
     * letters and values outside int range such as 3000000000. Signs are accepted, so "-5" is
     * returned as -5.
     */
    private int parseIntField(EditBox field, int fallback) {
        try {
            return Integer.parseInt(field.getValue());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void onClose() {
        // When the screen was opened from the admin menu, the parent is set and is shown again;
        // otherwise the base close behaviour applies.
        if (parent != null) {
            minecraft.setScreenAndShow(parent);
        } else {
            super.onClose();
        }
    }
}
