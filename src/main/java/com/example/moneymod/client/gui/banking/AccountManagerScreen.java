/*
 * Shows the player's bank accounts as a scrollable list with a custom scrollbar, and buttons to
 * create, delete, rename and go back. Wheel scrolling and thumb dragging change scrollOffset, then
 * clear and rebuild every widget through init, so buttons exist only for the visible slice.
 * Rendering, clicking and dragging each recompute the same scrollbar geometry from the panel size
 * and list length, so those formulas must change together. Selection, deletion and renaming go to
 * the server as payloads, and the account list is never modified here.
 */
package com.example.moneymod.client.gui.banking;

import com.example.moneymod.OpenMoneyRequestPayload;
import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.account.DeleteAccountPayload;
import com.example.moneymod.network.account.OpenAccountsPayload;
import com.example.moneymod.network.account.SelectAccountPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class AccountManagerScreen extends MoneyScreen {

    /**
     * Index of the first account that gets a button, kept by the scroll handlers between 0 and
     * max(0, size - 3).
     */
    private int scrollOffset = 0;
    /**
     * Set only when a press lands on the scrollbar thumb and cleared on any release; while it is
     * set, drags move the list instead of reaching widgets.
     */
    private boolean draggingScrollbar = false;

    private static final int VISIBLE_ACCOUNTS = 3;
    private static final int SCROLLBAR_TRACK_COLOR = 0xFF1C1C1C;
    private static final int SCROLLBAR_THUMB_COLOR = 0xFF808080;

    private final List<OpenAccountsPayload.AccountEntry> accounts;
    private int selectedIndex;

    public AccountManagerScreen(Screen parent, List<OpenAccountsPayload.AccountEntry> accounts, int selectedIndex) {
        super(parent, Component.translatable("gui.moneymod.account_manager"));
        this.accounts = accounts;
        // Clamps the requested index into the list, or uses -1 when there are no accounts: with
        // five accounts, 7 becomes 4 and -3 becomes 0.
        this.selectedIndex = accounts.isEmpty() ? -1 : Math.min(Math.max(selectedIndex, 0), accounts.size() - 1);
    }

    @Override
    protected void init() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX();
        int panelY = panelY();

        int buttonWidth = 100;
        int buttonGap = 10;
        // Centres two 100-pixel buttons with a 10-pixel gap; on a 300-wide panel the left column
        // starts 45 px in and the right one 155 px in.
        int leftX = panelX + panelWidth / 2 - buttonWidth - buttonGap / 2;
        int rightX = panelX + panelWidth / 2 + buttonGap / 2;
        int bottomY = panelY + panelHeight - 55;
        int accountY = panelY + 40;

        int startIndex = scrollOffset;
        int endIndex = Math.min(scrollOffset + VISIBLE_ACCOUNTS, accounts.size());

        for (int index = startIndex; index < endIndex; index++) {
            // A copy of the loop index is needed because the click lambda can only capture an
            // effectively final variable; it is the absolute list index, not the row on screen.
            int i = index;
            OpenAccountsPayload.AccountEntry account = accounts.get(index);
            // The arrow prefix is decided when the buttons are built, from the selection at that
            // moment.
            boolean active = index == selectedIndex;
            addRenderableWidget(Button.builder(
                    Component.literal((active ? "► " : "") + account.name() + " - " + account.balance() + " $"),
                    button -> {
                        this.selectedIndex = i;
                        ClientPlayNetworking.send(new SelectAccountPayload(i));
                    }
            ).bounds(panelX + 20, accountY, panelWidth - 40, BUTTON_HEIGHT).build());
            accountY += 24;
        }

        addButton(leftX, bottomY, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.new_account"), button -> openCreateScreen());
        addButton(rightX, bottomY, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.delete"), button -> deleteSelectedAccount());
        addButton(leftX, bottomY + 25, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.rename"), button -> openRenameScreen());
        addButton(rightX, bottomY + 25, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.back"), button -> goBack());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX();
        int panelY = panelY();

        int scrollX = panelX + panelWidth - 15;
        int scrollY = panelY + 40;
        int trackHeight = 68;
        // Thumb height is the track scaled by the visible share of the list, kept within 12–68 px:
        // six accounts give 68*3/6 = 34, twenty give 10, raised to 12, and an empty list gives 68
        // because the divisor is at least 1.
        int thumbHeight = Math.max(12, Math.min(trackHeight, trackHeight * VISIBLE_ACCOUNTS / Math.max(1, accounts.size())));

        guiGraphics.fill(scrollX, scrollY, scrollX + 6, scrollY + trackHeight, SCROLLBAR_TRACK_COLOR);

        int maxScroll = Math.max(0, accounts.size() - VISIBLE_ACCOUNTS);
        int thumbY = scrollY;
        if (maxScroll > 0) {
            // The thumb moves only over the track it does not cover; with six accounts and offset
            // 3 it sits (68-34)*3/3 = 34 px down.
            thumbY = scrollY + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        }
        guiGraphics.fill(scrollX, thumbY, scrollX + 6, thumbY + thumbHeight, SCROLLBAR_THUMB_COLOR);

        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean isDoubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();

        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX();
        int panelY = panelY();

        int scrollX = panelX + panelWidth - 15;
        int scrollBarY = panelY + 40;
        int maxScroll = Math.max(0, accounts.size() - VISIBLE_ACCOUNTS);
        int trackHeight = 68;
        int thumbHeight = Math.max(12, Math.min(trackHeight, trackHeight * VISIBLE_ACCOUNTS / Math.max(1, accounts.size())));
        int thumbY = scrollBarY;
        if (maxScroll > 0) {
            thumbY = scrollBarY + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        }

        // Only the thumb starts a drag, not the bare track, and the click is consumed so no widget
        // underneath reacts.
        if (mouseX >= scrollX && mouseX <= scrollX + 6 && mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            draggingScrollbar = true;
            return true;
        }

        return super.mouseClicked(mouseButtonEvent, isDoubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        if (!draggingScrollbar) {
            return super.mouseDragged(mouseButtonEvent, dragX, dragY);
        }

        double mouseY = mouseButtonEvent.y();
        int panelHeight = panelHeight();
        int panelY = panelY();
        int scrollY = panelY + 40;
        int maxScroll = Math.max(0, accounts.size() - VISIBLE_ACCOUNTS);
        int trackHeight = 68;
        int thumbHeight = Math.max(12, Math.min(trackHeight, trackHeight * VISIBLE_ACCOUNTS / Math.max(1, accounts.size())));

        if (maxScroll > 0) {
            // The cursor is mapped so the thumb's centre follows it. With six accounts, a cursor
            // 17 px below the track top gives progress 0 and offset 0, and 51 px gives 34/34 = 1
            // and offset 3.
            double progress = (mouseY - scrollY - thumbHeight / 2.0) / Math.max(1, (trackHeight - thumbHeight));
            progress = Math.max(0.0, Math.min(1.0, progress));
            scrollOffset = (int) Math.round(progress * maxScroll);
            clearWidgets();
            init();
        }
        // The drag is consumed even when the list is too short to scroll.
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        draggingScrollbar = false;
        return super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Positive scrollY moves toward the first account. Negative moves down, capped at size
        // minus three, and the widgets are rebuilt even if the offset did not change.
        if (scrollY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (scrollY < 0) {
            scrollOffset = Math.min(Math.max(0, accounts.size() - VISIBLE_ACCOUNTS), scrollOffset + 1);
        }
        clearWidgets();
        init();
        return true;
    }

    @Override
    protected int panelWidth() {
        // Screen width minus 40, clamped to 300–460; the height below is screen height minus 30,
        // clamped to 200–260.
        return Math.min(460, Math.max(300, width - 40));
    }

    @Override
    protected int panelHeight() {
        return Math.min(260, Math.max(200, height - 30));
    }

    private void openCreateScreen() {
        if (minecraft != null) {
            minecraft.setScreenAndShow(new CreateAccountScreen(this));
        }
    }

    private void openRenameScreen() {
        if (minecraft != null && hasSelectedAccount()) {
            minecraft.setScreenAndShow(new RenameAccountScreen(this, selectedIndex));
        }
    }

    private void deleteSelectedAccount() {
        if (!hasSelectedAccount()) {
            return;
        }
        // Only the request is sent; the local list and the selection stay as they are.
        ClientPlayNetworking.send(new DeleteAccountPayload(selectedIndex));
    }

    private boolean hasSelectedAccount() {
        return selectedIndex >= 0 && selectedIndex < accounts.size();
    }

    public List<OpenAccountsPayload.AccountEntry> getAccounts() {
        // Returns the same list instance that the screen displays, not a copy.
        return accounts;
    }

    @Override
    protected void goBack() {
        if (minecraft == null) {
            return;
        }
        // With a parent screen, the superclass handles going back; without one, the server is
        // asked to reopen the money menu, and onClose takes the same branch.
        if (parent != null) {
            super.goBack();
        } else {
            ClientPlayNetworking.send(OpenMoneyRequestPayload.INSTANCE);
        }
    }

    @Override
    public void onClose() {
        if (minecraft == null) {
            return;
        }
        if (parent != null) {
            super.onClose();
        } else {
            ClientPlayNetworking.send(OpenMoneyRequestPayload.INSTANCE);
        }
    }
}
