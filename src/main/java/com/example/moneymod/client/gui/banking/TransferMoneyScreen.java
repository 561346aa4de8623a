/*
 * Lets the player send money to someone else's account through three fields: recipient name,
 * account name and amount. Typing in the player field filters the online players by prefix and
 * shows the rest of the first match as an inline suggestion. Once the typed name equals an online
 * name or matches nobody, the screen asks the server for that player's accounts, and
 * updateAccountSuggestions replaces the list the account field completes from. Tab in either field
 * cycles through the current matches, and the transfer button checks the input and sends one
 * TransferMoneyPayload.
 */
package com.example.moneymod.client.gui.banking;

import com.example.moneymod.client.gui.MoneyMenuScreen;
import com.example.moneymod.client.gui.MoneyScreen;
import com.example.moneymod.network.transfer.TransferAccountsRequestPayload;
import com.example.moneymod.network.transfer.TransferMoneyPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class TransferMoneyScreen extends MoneyScreen {
    private EditBox playerBox;
    private EditBox accountBox;
    private EditBox amountBox;
    /**
     * Full name of the first online player that extends the typed text without equalling it, or
     * empty when there is none.
     */
    private String suggestedPlayer = "";
    /**
     * True only while keyPressed writes a completion, so the responders keep the index and the
     * typed prefix instead of treating the completed text as new input.
     */
    private boolean tabCompleting = false;
    /**
     * Online names starting with lastPlayerInput, in the order the connection lists them; Tab
     * cycles through these.
     */
    private final List<String> playerMatches = new ArrayList<>();
    /**
     * Position of the last Tab completion in playerMatches; -1 means the next Tab picks the first
     * entry.
     */
    private int playerIndex = -1;
    /**
     * The prefix the user actually typed, kept while Tab writes full names so the match list does
     * not shrink to the completed name.
     */
    private String lastPlayerInput = "";
    private String suggestedAccount = "";
    /**
     * Accounts from the last updateAccountSuggestions call, emptied whenever the player field asks
     * the server about a player.
     */
    private final List<String> accountMatches = new ArrayList<>();
    private int accountIndex = -1;

    public TransferMoneyScreen(MoneyMenuScreen parent) {
        super(parent, Component.translatable("gui.moneymod.transfer_money"));
    }

    /**
     * Replaces the account choices wholesale. The index is reset so the next Tab starts at
     * the first entry; an empty list leaves no suggestion.
     */
    public void updateAccountSuggestions(List<String> accounts) {
        this.accountMatches.clear();
        this.accountMatches.addAll(accounts);
        this.accountIndex = -1;

        if (accounts.isEmpty()) {
            this.suggestedAccount = "";
            return;
        }

        this.suggestedAccount = accounts.getFirst();
    }

    @Override
    protected void init() {
        int panelW = panelWidth();
        int panelH = panelHeight();
        // Clamps the field width to 220..240: a width of 200 gives max(220, 160) = 220, and a
        // width of 400 gives 360, which is cut to 300 and then to 240.
        int fieldWidth = Math.min(240, Math.min(300, Math.max(220, width - 40)));
        // Two buttons and a 10 pixel gap span the field width: 220 gives 105 each, and 240 gives
        // 115, which is capped at 110.
        int buttonWidth = Math.min(110, (fieldWidth - 10) / 2);
        int fieldX = (panelW - fieldWidth) / 2 + scaled(6);
        int centerY = panelH / 2;

        this.playerBox = createTextField(fieldX, centerY - 70, fieldWidth, 16, "", Component.translatable("gui.moneymod.player"));
        this.accountBox = createTextField(fieldX, centerY - 40, fieldWidth, 32, "", Component.translatable("gui.moneymod.account"));
        this.amountBox = createTextField(fieldX, centerY - 10, fieldWidth, 16, "", Component.translatable("gui.moneymod.amount"));

        this.playerBox.setResponder(s -> {
            // Rebuilt from the typed prefix on every change, so Tab cycling keeps the same list.
            playerMatches.clear();
            // A user edit restarts Tab cycling, while a Tab completion keeps its place.
            if (!tabCompleting) {
                playerIndex = -1;
            }

            suggestedPlayer = "";
            // Without a connection there is no player list, so the matches stay empty and no
            // account request is sent.
            if (minecraft == null || minecraft.getConnection() == null) {
                return;
            }

            if (!tabCompleting) {
                lastPlayerInput = s;
            }
            // During a Tab completion s is the full name, so matching still uses the stored
            // prefix.
            String lower = lastPlayerInput.toLowerCase();
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().name();
                if (name.toLowerCase().startsWith(lower)) {
                    playerMatches.add(name);
                }
                // The inline suggestion uses the current text s, not the stored prefix, and only
                // the first extending name is shown; typing "al" with Alex listed before Alice
                // suggests "ex".
                if (suggestedPlayer.isEmpty() && name.toLowerCase().startsWith(s.toLowerCase()) && !name.equalsIgnoreCase(s)) {
                    suggestedPlayer = name;
                    playerBox.setSuggestion(name.substring(s.length()));
                }
            }
            if (!suggestedPlayer.isEmpty() && playerMatches.stream().noneMatch(s::equalsIgnoreCase)) {
                return;
            }
            // Reached when the input is an online name, even one that a longer name starts with, or
            // matches nobody. Account state is cleared before the server is asked for that player's
            // accounts.
            playerBox.setSuggestion("");
            accountMatches.clear();
            accountIndex = -1;
            suggestedAccount = "";
            // The account list is already empty here, so the account responder this triggers finds
            // nothing and clears its own suggestion.
            accountBox.setValue("");
            accountBox.setSuggestion("");

            // Blank input clears the account state but sends nothing; the name is trimmed before
            // it is sent.
            if (!s.isBlank()) {
                ClientPlayNetworking.send(new TransferAccountsRequestPayload(s.trim()));
            }
        });

        this.accountBox.setResponder(s -> {
            if (!tabCompleting) {
                accountIndex = -1;
            }

            suggestedAccount = "";
            // Picks the first account in list order that extends the text case-insensitively; an
            // exact match is skipped, so a completed name shows no leftover text.
            for (String account : accountMatches) {
                if (account.toLowerCase().startsWith(s.toLowerCase()) && !account.equalsIgnoreCase(s)) {
                    suggestedAccount = account;
                    accountBox.setSuggestion(account.substring(s.length()));
                    return;
                }
            }
            accountBox.setSuggestion("");
        });

        addButton(panelX() + fieldX, panelY() + centerY + 25, buttonWidth, BUTTON_HEIGHT,
                Component.translatable("gui.moneymod.transfer"), b -> {
                    try {
                        String playerName = playerBox.getValue();
                        String accountName = accountBox.getValue();
                        // The amount is parsed before any check, so an empty or non-numeric amount
                        // throws, is caught below, and nothing is sent.
                        double amount = Double.parseDouble(amountBox.getValue());
                        // A blank name or account, or an amount of zero or less, returns without
                        // sending and keeps what was typed.
                        if (playerName.isBlank()) return;
                        if (accountName.isBlank()) return;
                        if (amount <= 0) return;

                        ClientPlayNetworking.send(new TransferMoneyPayload(playerName, accountName, amount));
                        // The fields are cleared only after a send.
                        playerBox.setValue("");
                        accountBox.setValue("");
                        amountBox.setValue("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        addButton(panelX() + fieldX + buttonWidth + 10, panelY() + centerY + 25, buttonWidth, BUTTON_HEIGHT, Component.translatable("gui.moneymod.back"), b -> goBack());
    }

    @Override
    protected int panelWidth() {
        // Clamped between 260 and 320; a window 300 wide gives 272.
        return Math.min(320, Math.max(260, width - 28));
    }

    @Override
    protected int panelHeight() {
        // Clamped between 180 and 220 high.
        return Math.min(220, Math.max(180, height - 12));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Tab is handled here only when the focused field has matches; otherwise the key goes to
        // super.
        if (event.key() == GLFW.GLFW_KEY_TAB && playerBox.isFocused() && !playerMatches.isEmpty()) {
            // Wraps around: with matches Alex and Alice, successive Tabs give Alex, Alice, Alex.
            playerIndex++;
            if (playerIndex >= playerMatches.size()) {
                playerIndex = 0;
            }
            // The responder runs inside setValue, so the flag must be set around it to keep
            // playerIndex and the typed prefix.
            tabCompleting = true;
            playerBox.setValue(playerMatches.get(playerIndex));
            tabCompleting = false;
            playerBox.setSuggestion("");
            return true;
        }
        // Same cycling over the accounts; unlike a player completion, it sends no request.
        if (event.key() == GLFW.GLFW_KEY_TAB && accountBox.isFocused() && !accountMatches.isEmpty()) {
            accountIndex++;
            if (accountIndex >= accountMatches.size()) {
                accountIndex = 0;
            }
            tabCompleting = true;
            accountBox.setValue(accountMatches.get(accountIndex));
            tabCompleting = false;
            // Completing to "main" while "main2" is listed makes the responder suggest "2"; this
            // line removes that suggestion.
            accountBox.setSuggestion("");
            return true;
        }
        return super.keyPressed(event);
    }
}
