/*
 * Exercises the refund flow. A sender asks for a transfer back from her money menu, and the
 * recipient accepts or declines through the Refunds screen or /refundaccept. The sender's history
 * entry ends with PENDING, REFUNDED or DECLINED. Helpers make the transfer through the GUI and
 * read the newest history entry, and the tests then check balances, chat replies and which icon
 * the menu draws. Further tests cover failures that must leave a request pending, and requests a
 * modified client could forge.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.client.gui.banking.RefundsScreen;
import com.example.moneymod.economy.EconomyManager;
import com.example.moneymod.network.refund.RefundRequestPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class RefundTest extends HostTest {
    /**
     * Texture ids drawn beside history entries; the tests find and click them by these ids.
     */
    private static final String ICON = "moneymod:textures/gui/refund.png";
    private static final String HOURGLASS = "moneymod:textures/gui/hourglass.png";

    /** Alice sends 40 to Bob's Main Account from the transfer screen, then asks for it back in her money menu. */
    private static void transferAndRequest(ServerPlayer alice, ServerPlayer bob) {
        // Order matters: the three text fields are indexed 0 to 2 on the Transactions screen, and
        // the refund icon exists only once the new transfer entry is listed.
        run(alice, "/money");
        click(alice, "Transactions");
        type(alice, 0, "Bob");
        type(alice, 1, "Main Account");
        type(alice, 2, "40");
        click(alice, "Transfer");
        click(alice, ICON);
        click(alice, "Yes");
        assertEquals("Alice requests a refund of 40.", lastChat(bob));
    }

    private static String aliceEntry(ServerPlayer alice) {
        // The history is newest first, so this is the transfer just made.
        return EconomyManager.getTransactionHistory(alice).getFirst();
    }

    /** A refunded or declined entry shows neither the refund icon nor the pending hourglass. */
    private static boolean iconShown(ServerPlayer player) {
        return shown(player).contains(ICON) || shown(player).contains(HOURGLASS);
    }

    @Test
    void recipientAcceptsOrDeclinesARefundRequest() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        run(null, "/economyadmin setbalance Alice 100");

        transferAndRequest(alice, bob);
        // 100 minus the 40 transferred; Bob started at 0.
        assertEquals(60, EconomyManager.getBalance(alice));
        run(bob, "/money");
        click(bob, "Refunds");
        assertInstanceOf(RefundsScreen.class, screen(bob));
        assertTrue(shown(bob).contains("40$"), shown(bob).toString());
        click(bob, "✓");
        assertEquals("Refund of 40 completed.", lastChat(bob));
        assertEquals("Your refund request for 40 was accepted.", lastChat(alice));
        // Accepting moved the 40 back: Alice 60 + 40 = 100, Bob 40 - 40 = 0.
        assertEquals(List.of(100L, 0L), List.of(EconomyManager.getBalance(alice), EconomyManager.getBalance(bob)));
        assertTrue(shown(bob).contains("No refund requests"));
        run(alice, "/money");
        assertTrue(aliceEntry(alice).endsWith(";REFUNDED"));
        assertFalse(iconShown(alice), shown(alice).toString());

        transferAndRequest(alice, bob);
        // While the second request waits, the hourglass replaces the refund icon.
        assertTrue(shown(alice).contains(HOURGLASS), shown(alice).toString());
        // Leaving and reopening Refunds reloads the list so the new request is there to decline.
        click(bob, "Back");
        click(bob, "Refunds");
        click(bob, "✗");
        assertEquals("Refund request declined.", lastChat(bob));
        assertTrue(aliceEntry(alice).endsWith(";DECLINED"));
        assertFalse(iconShown(alice), shown(alice).toString());
        // Declining moves nothing: Alice keeps 60 and Bob keeps the 40 from this second transfer.
        assertEquals(List.of(60L, 40L), List.of(EconomyManager.getBalance(alice), EconomyManager.getBalance(bob)));

        transferAndRequest(alice, bob);
        run(bob, "/refundaccept");
        assertEquals("Refund of 40 completed.", lastChat(bob));
        assertEquals("Your refund request for 40 was accepted.", lastChat(alice));
        assertTrue(aliceEntry(alice).endsWith(";REFUNDED"));
        // Third round through the command: the transfer left Alice 20 and Bob 80, and the accept
        // restores 60 and 40.
        assertEquals(List.of(60L, 40L), List.of(EconomyManager.getBalance(alice), EconomyManager.getBalance(bob)));
        // The accepted request left the pending queue, so a second accept finds none.
        run(bob, "/refundaccept");
        assertEquals("You have no pending refund requests.", lastChat(bob));
    }

    @Test
    void acceptFailsWhileTheRequesterIsOfflineOrThePayingAccountIsShort() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        run(null, "/economyadmin setbalance Alice 100");
        transferAndRequest(alice, bob);

        Host.leave("Alice");
        run(bob, "/refundaccept");
        // An offline requester blocks the accept, and the request stays queued.
        assertEquals("The player who requested the refund is offline.", lastChat(bob));
        alice = join("Alice");
        // Bob holds 30, less than the 40 to return, so the accept fails for lack of money.
        run(null, "/economyadmin setbalance Bob 30");
        run(bob, "/refundaccept");
        assertEquals("Not enough money.", lastChat(bob));

        // Neither failure moved money or changed the entry, and one request is still queued under
        // Bob's UUID.
        assertEquals(List.of(60L, 30L), List.of(EconomyManager.getBalance(alice), EconomyManager.getBalance(bob)));
        assertTrue(aliceEntry(alice).endsWith(";PENDING"));
        assertEquals(1, MoneyMod.pendingRefunds.get(bob.getUUID()).size());
    }

    @Test
    void onlyAnOwnOutgoingEntryOfTheLastDayCanBeAskedBack() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        run(null, "/economyadmin setbalance Alice 100");
        run(alice, "/pay Bob 40");
        run(alice, "/money");
        // The icon position is captured while it is still drawn, so the click below can hit that
        // spot after the entry is aged.
        GuiGraphicsExtractor.Drawn icon = drawn(alice, ICON);
        // Field 5 of the semicolon-separated entry is its date; writing an old one makes the entry
        // older than one day.
        String[] parts = aliceEntry(alice).split(";");
        parts[5] = "01.01.20";
        EconomyManager.getTransactionHistory(alice).set(0, String.join(";", parts));
        run(alice, "/money");
        alice.client.click(icon.x() + 1, icon.y() + 1);
        // Clicking where the icon was opens no popup, since an aged entry shows no refund icon.
        assertFalse(iconShown(alice) || shown(alice).contains("Yes"), shown(alice).toString());

        // A refresh while the popup is open keeps the popup on its entry.
        run(alice, "/pay Bob 30");
        run(alice, "/money");
        click(alice, ICON);
        // Bob's payment refreshes Alice's open menu with a newer entry on top; the chat line shows
        // the popup still refers to the 30 transfer.
        run(bob, "/pay Alice 5");
        click(alice, "Yes");
        assertEquals("Alice requests a refund of 30.", lastChat(bob));

        // A modified client asks for an entry it never had, or for money it received.
        int chatLines = alice.chat.size();
        // Sent by Bob: an entry no history holds, then his own second entry, which is the incoming
        // 30 from Alice.
        ShopTest.send(bob, new RefundRequestPayload("x;Alice;Main Account;Main Account;-500;15.12.26;10:00;0"));
        ShopTest.send(bob, new RefundRequestPayload(EconomyManager.getTransactionHistory(bob).get(1)));
        assertEquals(chatLines, alice.chat.size());
        // No request was queued for Alice as a recipient.
        assertEquals(null, MoneyMod.pendingRefunds.get(alice.getUUID()));
    }
}
