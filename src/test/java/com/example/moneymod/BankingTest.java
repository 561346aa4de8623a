/*
 * Drives the player side of banking end to end: balance queries, /pay, savings accounts, the
 * account manager and transfer screens, and the limits a transfer must pass. Balances are set
 * through the console's setbalance. Outcomes are checked through EconomyManager's balances and
 * account lists, the last chat line and what the screen draws. Several checks send payloads
 * straight from a client to show that the server itself refuses out-of-range indices and
 * non-positive amounts, whatever the screens allow.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.account.BankAccount;
import com.example.moneymod.client.gui.MoneyMenuScreen;
import com.example.moneymod.client.gui.banking.AccountManagerScreen;
import com.example.moneymod.client.gui.banking.CreateAccountScreen;
import com.example.moneymod.client.gui.banking.RenameAccountScreen;
import com.example.moneymod.economy.EconomyManager;
import com.example.moneymod.network.account.DeleteAccountPayload;
import com.example.moneymod.network.account.RenameAccountPayload;
import com.example.moneymod.network.account.SelectAccountPayload;
import com.example.moneymod.network.transfer.TransferMoneyPayload;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class BankingTest extends HostTest {
    /**
     * Joins the player, then has the console set their balance, so later asserts start from a
     * known amount.
     */
    private static ServerPlayer rich(String name, long money) {
        ServerPlayer player = join(name);
        run(null, "/economyadmin setbalance " + name + " " + money);
        return player;
    }

    /**
     * The tests show this is the active account's balance: with Piggy active, Bob reads 1040 while
     * his main account holds 0.
     */
    private static long bal(ServerPlayer player) {
        return EconomyManager.getBalance(player);
    }

    private static List<String> names(ServerPlayer player) {
        return EconomyManager.getAccounts(player).stream().map(BankAccount::getName).toList();
    }

    /** The player's client sends a payload of its own, as a stale or altered screen would. */
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // act runs the send on the player's client, so the server receives the payload through the
        // same network path a screen uses.
        player.client.act(() -> ClientPlayNetworking.send(payload));
    }

    /** Money menu → Transactions, fills player, account and amount, then Transfer. */
    private static void transfer(ServerPlayer player, String to, String account, String amount) {
        run(player, "/money");
        click(player, "Transactions");
        type(player, 0, to);
        type(player, 1, account);
        type(player, 2, amount);
        click(player, "Transfer");
    }

    /** Both /pay and the transfer screen refuse the amount with this message. */
    private static void refused(ServerPlayer player, String to, String account, int amount, String message) {
        // Each path is checked right after its own attempt, because both leave their message as
        // the last chat line.
        run(player, "/pay " + to + " " + amount);
        assertEquals(message, lastChat(player));
        transfer(player, to, account, String.valueOf(amount));
        assertEquals(message, lastChat(player));
    }

    @Test
    void balanceShowsActiveAccountAndOnlyOpsQueryOthers() {
        ServerPlayer alice = rich("Alice", 100);
        rich("Bob", 7);
        run(alice, "/balance");
        assertEquals("Balance of Alice (Main Account): 100 $", lastChat(alice));
        run(alice, "/bal");
        assertEquals("Balance of Alice (Main Account): 100 $", lastChat(alice));
        // For a non-op the name argument is not part of /balance at all, so the reply is the
        // unknown-command one.
        run(alice, "/balance Bob");
        assertTrue(lastChat(alice).startsWith("Unknown or incomplete command"), lastChat(alice));
        run(op(alice), "/balance Bob");
        assertEquals("Balance of Bob (Main Account): 7 $", lastChat(alice));
    }

    @Test
    void payMovesMoneyBetweenActiveAccountsWithHistoryAndMessages() {
        ServerPlayer alice = rich("Alice", 100);
        ServerPlayer bob = join("Bob");
        run(bob, "/savings create Piggy");
        // Bob's savings account becomes active, so the incoming 40 lands in Piggy (1000 + 40 =
        // 1040) and his main account stays at 0.
        EconomyManager.setActiveAccount(bob, 1);
        run(alice, "/pay Bob 40");
        assertEquals(60, bal(alice));
        assertEquals(1040, bal(bob));
        assertEquals(0, EconomyManager.getAccounts(bob).getFirst().getBalance());
        assertEquals("You sent 40 $ to Bob.", lastChat(alice));
        assertEquals("You received 40 $ from Alice.", lastChat(bob));
        // History entries are semicolon-separated; each names the other player, that player's
        // account, one's own account, the signed amount and, last, one's own balance afterwards.
        assertTrue(EconomyManager.getTransactionHistory(alice).getFirst().matches(".*;Bob;Piggy;Main Account;-40;.*;60"));
        assertTrue(EconomyManager.getTransactionHistory(bob).getFirst().matches(".*;Alice;Main Account;Piggy;\\+40;.*;1040"));
    }

    @Test
    void savingsCreateAddsASavingsAccountWithTheStartingBalance() {
        ServerPlayer alice = join("Alice");
        run(alice, "/savings create Rainy Day");
        assertEquals("Created savings account Rainy Day.", lastChat(alice));
        BankAccount savings = EconomyManager.getAccounts(alice).get(1);
        assertEquals("Rainy Day", savings.getName());
        // A new savings account opens with the starting balance, 1000 here, and takes nothing from
        // the active account.
        assertEquals(1000, savings.getBalance());
        assertTrue(savings.isSavings());
    }

    @Test
    void accountsScreenListsScrollsSelectsCreatesRenamesDeletesAndGoesBack() {
        ServerPlayer alice = join("Alice");
        run(alice, "/savings create A1");
        run(alice, "/savings create A2");
        run(alice, "/savings create A3");
        run(alice, "/money");
        click(alice, "Accounts");
        assertInstanceOf(AccountManagerScreen.class, screen(alice));
        // Three rows fit before scrolling, and the ► marker tags the active account.
        assertTrue(shown(alice).containsAll(List.of("► Main Account - 0 $", "A1 - 1000 $", "A2 - 1000 $")));
        assertFalse(shown(alice).contains("A3 - 1000 $"));
        alice.client.scroll(320, 150, -1);
        assertTrue(shown(alice).contains("A3 - 1000 $"));
        assertFalse(shown(alice).contains("► Main Account - 0 $"));
        alice.client.scroll(320, 150, 1);
        assertTrue(shown(alice).contains("► Main Account - 0 $"));
        alice.client.drag(537, 95, 537, 170); // the thumb: x = 90 + 460 - 15, from y = 50 + 40
        assertTrue(shown(alice).contains("A3 - 1000 $"));

        click(alice, "A1 - 1000 $");
        assertEquals("A1", EconomyManager.getActiveAccountName(alice));
        assertTrue(shown(alice).contains("► A1 - 1000 $"));

        click(alice, "Rename");
        assertInstanceOf(RenameAccountScreen.class, screen(alice));
        type(alice, 0, "Holiday");
        click(alice, "Save");
        assertEquals(List.of("Main Account", "Holiday", "A2", "A3"), names(alice));
        assertTrue(shown(alice).contains("► Holiday - 1000 $"));

        // Selecting Main Account makes it active, and Delete removes it because its balance is 0,
        // leaving Holiday first.
        click(alice, "Main Account - 0 $");
        click(alice, "Delete");
        assertEquals(List.of("Holiday", "A2", "A3"), names(alice));

        click(alice, "New Account");
        assertInstanceOf(CreateAccountScreen.class, screen(alice));
        type(alice, 0, "Extra");
        click(alice, "Create");
        assertEquals(List.of("Holiday", "A2", "A3", "Extra"), names(alice));
        assertInstanceOf(AccountManagerScreen.class, screen(alice));

        click(alice, "Back");
        assertInstanceOf(MoneyMenuScreen.class, screen(alice));
        // The menu now shows the active account's name and its balance with a thousands dot.
        assertTrue(shown(alice).containsAll(List.of("Holiday", "1.000 $")), shown(alice).toString());
    }

    @Test
    void transferScreenCompletesNamesSuggestsAccountsAndTransfers() {
        ServerPlayer alice = rich("Alice", 100);
        ServerPlayer bob = join("Bob");
        join("Bobby");
        run(bob, "/savings create Piggy");
        run(alice, "/money");
        click(alice, "Transactions");
        // Typing B shows the rest of the first matching name as a hint; key 258 then cycles
        // through the online names Bob, Bobby and back to Bob.
        type(alice, 0, "B");
        assertTrue(shown(alice).contains("ob"), shown(alice).toString());
        alice.client.key(258);
        assertEquals("Bob", field(alice, 0).getValue());
        alice.client.key(258);
        assertEquals("Bobby", field(alice, 0).getValue());
        alice.client.key(258);
        assertEquals("Bob", field(alice, 0).getValue());
        // With the account field empty, the same key cycles through the chosen player's account
        // names in list order.
        type(alice, 1, "");
        alice.client.key(258);
        assertEquals("Main Account", field(alice, 1).getValue());
        alice.client.key(258);
        assertEquals("Piggy", field(alice, 1).getValue());
        type(alice, 2, "30");
        click(alice, "Transfer");
        assertEquals(70, bal(alice));
        assertEquals(1030, EconomyManager.getAccounts(bob).get(1).getBalance());
        assertEquals("Transfer successful.", lastChat(alice));
        assertInstanceOf(MoneyMenuScreen.class, screen(alice));
        // The menu then shows the new balance and the latest history entry as recipient / account
        // with a signed amount.
        assertTrue(shown(alice).containsAll(List.of("70 $", "Bob / Piggy", "-30$")), shown(alice).toString());
    }

    @Test
    void transferLimitsMinMaxAndDailyWithItsResetOnANewDay() throws Exception {
        ServerPlayer alice = rich("Alice", 1000);
        ServerPlayer bob = join("Bob");
        run(null, "/economyadmin set minTransfer 5");
        run(null, "/economyadmin set maxTransfer 50");
        run(null, "/economyadmin set dailyTransfer 60");
        run(alice, "/pay Bob 4");
        assertEquals("The minimum transfer amount is 5 $.", lastChat(alice));
        run(alice, "/pay Bob 51");
        assertEquals("The maximum transfer amount is 50 $.", lastChat(alice));
        run(alice, "/pay Bob 50");
        // After 50 of the daily 60 has been sent, 11 would exceed the limit on both paths while 10
        // still fits.
        refused(alice, "Bob", "Main Account", 11, "This would exceed the daily transfer limit of 60 $.");
        transfer(alice, "Bob", "Main Account", "10");
        assertEquals(940, bal(alice));
        assertEquals(60, bal(bob));

        Host.stop();
        var data = CONFIG.resolve("economy_data.json");
        // The saved data holds today's date; replacing it with an old one before restarting makes
        // the day's sent total count as an earlier day's, so a full 50 passes again.
        Files.writeString(data, Files.readString(data).replace(LocalDate.now().toString(), "2000-01-01"));
        Host.start();
        alice = join("Alice");
        join("Bob");
        run(alice, "/pay Bob 50");
        assertEquals("You sent 50 $ to Bob.", lastChat(alice));
        // 940 - 50 = 890: only the new payment was taken after the restart.
        assertEquals(890, bal(alice));
    }

    @Test
    void maxBalanceRefusesPayAndTransfer() {
        ServerPlayer alice = rich("Alice", 1000);
        ServerPlayer bob = rich("Bob", 150);
        run(null, "/economyadmin set maxBalance 200");
        // 150 + 60 would pass the 200 maximum, so nothing moves; 150 + 50 lands exactly on it and
        // is allowed.
        refused(alice, "Bob", "Main Account", 60, "This would exceed the maximum account balance of 200 $.");
        assertEquals(150, bal(bob));
        run(alice, "/pay Bob 50");
        assertEquals(200, bal(bob));
    }

    @Test
    void notEnoughMoneyRefusesPayAndTransfer() {
        ServerPlayer alice = rich("Alice", 30);
        ServerPlayer bob = join("Bob");
        // 31 against a balance of 30 is refused on both paths, and neither balance changes.
        refused(alice, "Bob", "Main Account", 31, "Not enough money.");
        assertEquals(30, bal(alice));
        assertEquals(0, bal(bob));
    }

    @Test
    void sameAccountIsRefusedButAnotherOwnAccountTakesTheTransfer() {
        ServerPlayer alice = rich("Alice", 100);
        run(alice, "/savings create Piggy");
        // Paying into one's own active account is refused, while naming another of one's own
        // accounts is a normal transfer between the two.
        refused(alice, "Alice", "Main Account", 5, "You cannot transfer money to the same account.");
        assertEquals(100, bal(alice));
        transfer(alice, "Alice", "Piggy", "5");
        assertEquals("Transfer successful.", lastChat(alice));
        assertEquals(95, bal(alice));
        // 95 + 1005 = 100 + 1000: the 5 left Main Account and arrived in Piggy.
        assertEquals(1005, EconomyManager.getAccounts(alice).get(1).getBalance());
    }

    @Test
    void deleteAndSelectRefuseTheLastOrANonEmptyAccountAndIndicesOutOfRange() {
        ServerPlayer alice = join("Alice");
        run(alice, "/money");
        click(alice, "Accounts");
        // A new player has a single account, so Delete is refused whatever is selected.
        click(alice, "Delete");
        assertEquals("You cannot delete your last account.", lastChat(alice));
        run(alice, "/savings create Piggy");
        run(alice, "/money");
        click(alice, "Accounts");
        click(alice, "Piggy - 1000 $");
        click(alice, "Delete");
        assertEquals("Only empty accounts can be deleted.", lastChat(alice));
        // Index 2 is past the two accounts and -1 is below them; the checks after show these
        // payloads changed no account and no selection.
        send(alice, new DeleteAccountPayload(2));
        send(alice, new SelectAccountPayload(2));
        send(alice, new RenameAccountPayload(-1, "X"));
        assertEquals(List.of("Main Account", "Piggy"), names(alice));
        assertEquals("Piggy", EconomyManager.getActiveAccountName(alice));
        // The screen stays in step with the server: Piggy is still marked active.
        assertTrue(shown(alice).containsAll(List.of("Main Account - 0 $", "► Piggy - 1000 $")));
    }

    @Test
    void accountLimitCountsTheFirstAccount() {
        ServerPlayer alice = join("Alice");
        // The limit of 5 counts the starting account, so four savings accounts already reach it.
        for (int i = 1; i <= 4; i++) {
            run(alice, "/savings create S" + i);
        }
        run(alice, "/savings create S5");
        assertEquals("You cannot have more than 5 accounts.", lastChat(alice));
        run(alice, "/money");
        click(alice, "Accounts");
        click(alice, "New Account");
        type(alice, 0, "S6");
        // The screen path hits the same cap with the same message.
        click(alice, "Create");
        assertEquals("You cannot have more than 5 accounts.", lastChat(alice));
        assertEquals(5, names(alice).size());
    }

    @Test
    void amountMustBePositive() {
        ServerPlayer alice = rich("Alice", 100);
        ServerPlayer bob = join("Bob");
        run(alice, "/pay Bob 0");
        // /pay rejects non-positive amounts in the command's integer argument, while a raw payload
        // of -5 reaches the server's own amount check.
        assertEquals("Integer must not be less than 1, found 0", lastChat(alice));
        run(alice, "/pay Bob -3");
        assertEquals("Integer must not be less than 1, found -3", lastChat(alice));
        send(alice, new TransferMoneyPayload("Bob", "Main Account", -5));
        assertEquals("The amount must be greater than zero.", lastChat(alice));
        assertEquals(100, bal(alice));
        assertEquals(0, bal(bob));
    }
}
