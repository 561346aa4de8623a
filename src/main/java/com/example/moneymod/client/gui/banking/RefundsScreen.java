/*
 * Lists pending refund requests as cards with accept and decline boxes, built from
 * semicolon-separated strings supplied through updateRefunds. Rows and boxes are painted directly
 * in extractRenderState, and mouseClicked repeats the same row layout to find which box was hit,
 * so the two must stay in step. Accepting or declining sends the whole refund string back to the
 * server and then requests a fresh list. The only real widget is the Back button.
 */
package com.example.moneymod.client.gui.banking;

import com.example.moneymod.OpenMoneyRequestPayload;
import com.example.moneymod.client.gui.MoneyMenuScreen;
import com.example.moneymod.network.refund.AcceptRefundPayload;
import com.example.moneymod.network.refund.DeclineRefundPayload;
import com.example.moneymod.network.refund.OpenRefundsRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class RefundsScreen extends Screen {

    private final MoneyMenuScreen parent;
    /**
     * Raw refund strings; one with fewer than five ';'-separated fields is neither drawn nor
     * clickable, and it takes no row space.
     */
    private List<String> refunds = new ArrayList<>();
    private String selectedRefund;

    public RefundsScreen(MoneyMenuScreen parent) {
        super(Component.translatable("gui.moneymod.refunds"));
        this.parent = parent;
    }

    public void updateRefunds(List<String> refunds) {
        // Replaces the contents in place, so the list object itself stays the same.
        this.refunds.clear();
        this.refunds.addAll(refunds);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX();
        int panelY = panelY();

        int cardX = panelX + 10;
        int cardY = panelY + 34;
        int cardWidth = panelWidth - 20;
        int rowHeight = 44;

        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC202020);
        guiGraphics.outline(panelX, panelY, panelWidth, panelHeight, 0xFFFFFFFF);

        guiGraphics.centeredText(font, Component.translatable("gui.moneymod.refunds"), width / 2, panelY + 10, 0xFFFFFFFF);
        // This first card background is drawn even when there are no refunds, behind the
        // placeholder message.
        guiGraphics.fill(cardX, cardY, cardX + cardWidth, cardY + rowHeight, 0xFF151515);
        guiGraphics.outline(cardX, cardY, cardWidth, rowHeight, 0xFF555555);

        if (!refunds.isEmpty()) {
            int rowY = cardY;
            for (String refund : refunds) {
                String[] parts = refund.split(";");
                // Fields 1, 2 and 4 are displayed; fields 0 and 3 are not shown, but they travel
                // with the full string when a box is clicked.
                if (parts.length < 5) continue;

                String player = parts[1];
                String account = parts[2];
                String amount = parts[4];

                guiGraphics.fill(cardX, rowY, cardX + cardWidth, rowY + 40, 0xFF151515);
                guiGraphics.outline(cardX, rowY, cardWidth, 40, 0xFF555555);

                // Player / account text on top, scrolling when too wide
                String fullText = player + " / " + account;
                int textWidth = font.width(fullText);
                // The right-hand 110 px are kept for the amount and the two boxes.
                int visibleWidth = cardWidth - 110;
                int offset = 0;
                if (textWidth > visibleWidth) {
                    // The offset grows one pixel every 120 ms and wraps after textWidth -
                    // visibleWidth + 40 steps, so the text runs 40 px past its end before
                    // restarting: 250 px of text in a 200 px window cycles over 90 steps, about
                    // 10.8 s.
                    offset = (int) ((System.currentTimeMillis() / 120) % (textWidth - visibleWidth + 40));
                }

                // The scissor clips the moving text to its window so it does not run under the
                // amount.
                guiGraphics.enableScissor(cardX + 8, rowY + 4, cardX + 8 + visibleWidth, rowY + 18);
                guiGraphics.text(font, fullText, cardX + 8 - offset, rowY + 6, 0xFFFFFFFF);
                guiGraphics.disableScissor();

                // Amount on the right
                guiGraphics.text(font, amount.replace("-", "") + "$", cardX + cardWidth - 45, rowY + 6, 0xFF55FF55);

                // Accept / Decline buttons below the amount
                int acceptX = cardX + cardWidth - 60;
                int declineX = cardX + cardWidth - 35;

                // ✓
                guiGraphics.fill(acceptX - 2, rowY + 20, acceptX + 14, rowY + 36, 0xFF303030);
                guiGraphics.outline(acceptX - 2, rowY + 20, 16, 16, 0xFF808080);
                guiGraphics.text(font, "✓", acceptX + 2, rowY + 24, 0xFF55FF55);

                // ✗
                guiGraphics.fill(declineX - 2, rowY + 20, declineX + 14, rowY + 36, 0xFF303030);
                guiGraphics.outline(declineX - 2, rowY + 20, 16, 16, 0xFF808080);
                guiGraphics.text(font, "✗", declineX + 2, rowY + 22, 0xFFFF5555);

                // Rows are 48 px apart (44 plus a 4 px gap), though each card is only 40 px tall;
                // mouseClicked uses the same step.
                rowY += rowHeight + 4;
            }
        } else {
            guiGraphics.centeredText(font, Component.translatable("gui.moneymod.no_refunds"), panelX + panelWidth / 2, cardY + 14, 0xFFAAAAAA);
        }

        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void init() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX();
        int panelY = panelY();

        // Back asks the server to reopen the money menu instead of switching to the parent screen
        // passed in.
        addRenderableWidget(Button.builder(Component.translatable("gui.moneymod.back"), button -> {
            if (minecraft != null) {
                ClientPlayNetworking.send(OpenMoneyRequestPayload.INSTANCE);
            }
        }).bounds(panelX + 10, panelY + panelHeight - 30, Math.min(100, panelWidth - 20), 20).build());

        // Aucun bouton initial : ils sont dessinés dans chaque ligne de remboursement
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean isDoubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        int panelWidth = panelWidth();
        int panelX = panelX();
        int cardX = panelX + 10;
        int cardY = panelY() + 34;
        int cardWidth = panelWidth - 20;
        int rowY = cardY;

        for (String refund : refunds) {
            // Skipped without a row, as in extractRenderState.
            if (refund.split(";").length < 5) continue;

            int acceptX = cardX + cardWidth - 60;
            int declineX = cardX + cardWidth - 35;

            // The accept area spans acceptX to acceptX+14 and the decline area declineX to
            // declineX+15, both between rowY+20 and rowY+36; the drawn boxes start 2 px further
            // left.
            if (mouseX >= acceptX && mouseX <= acceptX + 14 && mouseY >= rowY + 20 && mouseY <= rowY + 36) {
                ClientPlayNetworking.send(new AcceptRefundPayload(refund));
                // The refreshed list is requested right after the decision, so the server's answer
                // replaces what is shown.
                ClientPlayNetworking.send(OpenRefundsRequestPayload.INSTANCE);
                return true;
            } else if (mouseX >= declineX && mouseX <= declineX + 15 && mouseY >= rowY + 20 && mouseY <= rowY + 36) {
                ClientPlayNetworking.send(new DeclineRefundPayload(refund));
                ClientPlayNetworking.send(OpenRefundsRequestPayload.INSTANCE);
                // The declined entry is also dropped locally at once, removing the first equal
                // string. The method returns straight after, so changing the list inside the
                // for-each loop does not disturb iteration.
                refunds.remove(refund);
                return true;
            }

            // Same row spacing as in extractRenderState
            rowY += 44 + 4;
        }

        return super.mouseClicked(mouseButtonEvent, isDoubleClick);
    }

    /**
     * The panel is the screen size less 60 by 80, clamped to 280–440 wide and 220–320 tall,
     * centred, with its top kept at least 6 px down.
     */
    private int panelWidth() {
        return Math.min(440, Math.max(280, width - 60));
    }

    private int panelHeight() {
        return Math.min(320, Math.max(220, height - 80));
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        return Math.max(6, (height - panelHeight()) / 2);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
