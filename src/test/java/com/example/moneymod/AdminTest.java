/*
 * Exercises the admin side of the economy through real command lines and clicks on drawn screens.
 * It covers who may open the settings screens, how GUI scales are stored and applied, how banking
 * and shop settings are edited, validated and saved, how the shop price lists scroll, and what the
 * /economyadmin subcommands print and change. Each test starts from the fresh server HostTest
 * builds. Assertions read EconomyManager's settings, the players' chat, the console or the config
 * file directly.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.client.gui.admin.AdminMainScreen;
import com.example.moneymod.client.gui.admin.AdminShopItemEditorScreen;
import com.example.moneymod.client.gui.shop.ShopScreen;
import com.example.moneymod.economy.EconomyManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class AdminTest extends HostTest {
    /**
     * Read through EconomyManager on every call, so assertions made after a save or reload see
     * whatever settings are current then.
     */
    private static EconomyManager.EconomySettings settings() {
        return EconomyManager.getSettings();
    }

    private static List<String> console() {
        return Host.server().console;
    }

    /** Clears the screen's index-th text field and types the text. */
    private static void set(ServerPlayer player, int index, String text) {
        // type leaves this field focused; the loop then presses key 259 once for each character
        // the field still holds, and only after that types the new text.
        type(player, index, "");
        for (int i = field(player, index).getValue().length(); i > 0; i--) {
            player.client.key(259);
        }
        player.client.type(text);
    }

    private static void clickLast(ServerPlayer player, String text) {
        // Clicks one pixel inside the last text drawn with exactly this label, where
        // HostTest.click takes the first, for a label such as Cancel that can be drawn more than
        // once.
        GuiGraphicsExtractor.Drawn target = player.client.frame().drawn().stream().filter(d -> d.text().equals(text)).toList().getLast();
        player.client.click(target.x() + 1, target.y() + 1);
    }

    private static int widthOf(ServerPlayer player, String label) {
        GuiGraphicsExtractor.Drawn text = drawn(player, label);
        // Finds the first widget under a point just inside the label's text and returns that
        // widget's width, so tests can observe the GUI scale through button size; throws if no
        // widget is there.
        return screen(player).children().stream().filter(w -> w.isMouseOver(text.x() + 1, text.y() + 1)).findFirst().orElseThrow().getWidth();
    }

    private static void openShopSettings(ServerPlayer player) {
        run(player, "/economyadmin gui");
        click(player, "Shop");
    }

    /** Item ids drawn in the buy column (the left half) of the shop settings, top to bottom. */
    private static List<String> buyColumn(ServerPlayer player) {
        // The x < 320 cut and the minecraft: prefix pick the buy list's rows out of everything
        // else drawn; the scroll test compares them with item ids parsed into full identifiers.
        return player.client.frame().drawn().stream().filter(d -> d.x() < 320 && d.text().startsWith("minecraft:")).map(GuiGraphicsExtractor.Drawn::text).toList();
    }

    @Test
    void gearOnMoneyMenuAndShopOpensAdminSettingsWithBankingAndShopForOpsOnly() {
        ServerPlayer alice = op(join("Alice"));
        ServerPlayer bob = join("Bob");
        run(alice, "/money");
        click(alice, "⚙");
        assertInstanceOf(AdminMainScreen.class, screen(alice));
        assertTrue(shown(alice).containsAll(List.of("GUI Scale", "Banking", "Shop")), shown(alice).toString());

        run(bob, "/shop");
        assertInstanceOf(ShopScreen.class, screen(bob));
        // Bob is not an op, so the same admin main screen, reached here from the shop's gear,
        // offers him only GUI Scale.
        click(bob, "⚙");
        assertInstanceOf(AdminMainScreen.class, screen(bob));
        assertTrue(shown(bob).contains("GUI Scale"));
        assertFalse(shown(bob).contains("Banking") || shown(bob).contains("Shop"), shown(bob).toString());
    }

    @Test
    void guiScaleScreenStoresScalesAndTheMoneyAndShopScreensUseThem() {
        ServerPlayer alice = op(join("Alice"));
        ServerPlayer bob = join("Bob");
        run(alice, "/economyadmin gui");
        click(alice, "GUI Scale");
        click(alice, "Auto");
        click(alice, "GUI Scale");
        assertTrue(shown(alice).containsAll(List.of("1", "Auto")), shown(alice).toString());
        click(alice, "Auto");
        // Both scales now hold 1, which the shop checks below rely on.
        assertEquals(1, settings().guiScale);
        assertEquals(1, settings().shopGuiScale);

        // Bob never opened the GUI-scale screen; the last one built (Alice's) held scale 1.
        run(null, "/economyadmin set guiScale 4");
        run(bob, "/money");
        // The Accounts button's width goes 130, 108, 97 as the console sets guiScale to 4, 2 and
        // 0, so each reopened /money screen is built with the newly set scale.
        assertEquals(130, widthOf(bob, "Accounts"));
        run(null, "/economyadmin set guiScale 2");
        run(bob, "/money");
        assertEquals(108, widthOf(bob, "Accounts"));
        run(null, "/economyadmin set guiScale 0");
        run(bob, "/money");
        assertEquals(97, widthOf(bob, "Accounts"));

        run(bob, "/shop");
        // With the shop scale at 1 the gear button is 10 wide, and the buy description must end at
        // least 9 pixels above the first item row.
        assertEquals(10, widthOf(bob, "⚙"));
        click(bob, "Buy");
        int description = drawn(bob, "Buy items with your money").y();
        int firstItem = drawn(bob, "minecraft:acacia_log").y();
        assertTrue(description + 9 <= firstItem, description + " / " + firstItem);
    }

    @Test
    void bankingSettingsScreenSavesSanitisedSettings() throws Exception {
        ServerPlayer alice = op(join("Alice"));
        run(alice, "/money");
        click(alice, "⚙");
        click(alice, "Banking");
        set(alice, 0, "3");
        click(alice, "ON");
        set(alice, 1, "€");
        set(alice, 2, "-5");
        set(alice, 3, "9000");
        set(alice, 4, "900");
        set(alice, 5, "500");
        set(alice, 6, "2000");
        // Field order is max accounts, currency, starting balance, max balance, min transfer, max
        // transfer and daily limit; the ON toggle sits between the first two.
        click(alice, "Save");

        EconomyManager.EconomySettings s = settings();
        // Values are sanitised on save: the starting balance of -5 becomes 0, and the minimum
        // transfer of 900, above the maximum of 500, is lowered to 500.
        assertEquals(List.of(3, 0, 9000, 500, 500, 2000), List.of(s.maxAccountsPerPlayer, s.startingBalance, s.maxBalancePerAccount,
                s.minTransferAmount, s.maxTransferAmount, s.dailyTransferLimit));
        assertEquals("€", s.currencySymbol);
        assertTrue(s.noInvoices && !s.noRefunds);
        String file = Files.readString(CONFIG.resolve("economy_settings.json"));
        // The file is checked as well, so the sanitised minimum and the non-ASCII symbol must
        // reach disk and not only memory.
        assertTrue(file.contains("\"minTransferAmount\": 500") && file.contains("€") && file.contains("\"noInvoices\": true"), file);
        assertInstanceOf(AdminMainScreen.class, screen(alice));
    }

    @Test
    void shopSettingsToggleAndAddEditAndRemovePrices() {
        ServerPlayer alice = op(join("Alice"));
        openShopSettings(alice);
        click(alice, "Buy Confirmation: ON");
        assertFalse(settings().buyConfirmation);
        openShopSettings(alice);
        click(alice, "Selling: ON");
        assertTrue(!settings().sellEnabled && settings().shopEnabled);
        openShopSettings(alice);
        click(alice, "Shop: ON");
        // Turning the shop off also switches buying off, whereas turning selling off above left
        // the shop on.
        assertFalse(settings().shopEnabled || settings().buyEnabled);
        openShopSettings(alice);
        assertTrue(shown(alice).containsAll(List.of("Shop: OFF", "Buying: OFF", "Selling: OFF", "Buy Confirmation: OFF")), shown(alice).toString());

        click(alice, "Add Sell Item");
        set(alice, 0, "emerald");
        set(alice, 1, "40");
        click(alice, "Save");
        assertEquals(40, EconomyManager.getSellPrice("emerald"));
        assertEquals("Setting sellPrice updated to 40 $.", lastChat(alice));

        openShopSettings(alice);
        // The first buy item comes from the payload list; its row is drawn with a minecraft:
        // prefix, while the editor field holds the id exactly as stored.
        String first = EconomyManager.getBuyShopPayloadItems().getFirst().itemId();
        click(alice, "minecraft:" + first);
        assertInstanceOf(AdminShopItemEditorScreen.class, screen(alice));
        assertEquals(first, field(alice, 0).getValue());
        set(alice, 1, "77");
        click(alice, "Save");
        assertEquals(77, EconomyManager.getBuyPrice(first));

        openShopSettings(alice);
        click(alice, "minecraft:" + first);
        click(alice, "Remove");
        assertTrue(shown(alice).containsAll(List.of("Remove Item", "Remove this item from the shop?")));
        // Cancel closes only the confirmation dialog, so the editor stays open for the empty-id
        // attempt that follows.
        clickLast(alice, "Cancel");
        assertFalse(shown(alice).contains("Remove Item"));
        set(alice, 0, "");
        click(alice, "Remove");
        click(alice, "Delete");
        // An empty id is refused only after Delete is confirmed, and the dialog closes anyway.
        assertEquals("Please enter a valid item ID.", lastChat(alice));
        assertFalse(shown(alice).contains("Remove Item"));
        set(alice, 0, first);
        click(alice, "Remove");
        click(alice, "Delete");
        // A removed item reads back as price -1, the same as an id that was never listed.
        assertEquals(-1, EconomyManager.getBuyPrice(first));
        assertEquals("Removed " + first + " from the shop.", lastChat(alice));
    }

    @Test
    void shopSettingsListsScrollByWheelAndScrollbarDrag() {
        ServerPlayer alice = op(join("Alice"));
        List<String> items = EconomyManager.getBuyShopPayloadItems().stream().map(item -> Identifier.parse(item.itemId()).toString()).toList();
        openShopSettings(alice);
        // Seven rows fit in the buy column; one wheel notch down shifts the list by exactly one
        // item and one notch up shifts it back.
        assertEquals(items.subList(0, 7), buyColumn(alice));
        alice.client.scroll(100, 200, -1);
        assertEquals(items.get(1), buyColumn(alice).getFirst());
        alice.client.scroll(100, 200, 1);
        assertEquals(items.getFirst(), buyColumn(alice).getFirst());
        // The buy scrollbar is 6 px wide at x 306 (leftX + columnWidth - 8); its track runs from y 146 to 320.
        alice.client.drag(308, 148, 308, 330);
        // Dragging the thumb past the end of its track leaves the list at its bottom, so the last
        // item is the last row drawn.
        assertEquals(items.getLast(), buyColumn(alice).getLast());
    }

    @Test
    void shopItemEditorRefusesBadIdOrPrice() {
        ServerPlayer alice = op(join("Alice"));
        openShopSettings(alice);
        click(alice, "Add Buy Item");
        click(alice, "Save");
        assertEquals("Please enter a valid item ID.", lastChat(alice));
        set(alice, 0, "emerald");
        for (String price : List.of("-3", "x")) {
            set(alice, 1, price);
            click(alice, "Save");
            assertEquals("Please enter a valid price (0 or more).", lastChat(alice));
        }
        set(alice, 0, "no_such_item");
        set(alice, 1, "5");
        click(alice, "Save");
        assertEquals("Invalid item.", lastChat(alice));
        // None of the refused saves stored a price, either for the valid id with bad prices or for
        // the unknown id.
        assertEquals(-1, EconomyManager.getBuyPrice("emerald"));
        assertEquals(-1, EconomyManager.getBuyPrice("no_such_item"));
    }

    @Test
    void economyAdminSubcommandsAnswerAndChangeSettings() throws Exception {
        ServerPlayer alice = op(join("Alice"));
        run(alice, "/economyadmin gui");
        assertInstanceOf(AdminMainScreen.class, screen(alice));
        run(null, "/economyadmin setbalance Alice 100");
        run(null, "/economyadmin addbalance Alice -30");
        // addbalance with a negative amount subtracts (100 - 30 = 70), and the console reports the
        // new total in the set-balance wording.
        assertEquals("Balance of Alice set to 70 $.", console().getLast());
        assertEquals(70, EconomyManager.getBalance(alice));

        for (String set : List.of("currency EUR", "maxBalance 5000", "minTransfer 2", "maxTransfer 900", "dailyTransfer 3000",
                "guiScale 3", "compactGui true", "buyPrice emerald 7", "sellPrice emerald 3")) {
            run(alice, "/economyadmin set " + set);
        }
        assertEquals("Setting sellPrice updated to 3 EUR.", lastChat(alice));
        assertEquals(List.of(7, 3), List.of(EconomyManager.getBuyPrice("emerald"), EconomyManager.getSellPrice("emerald")));
        run(null, "/economyadmin settings");
        // Amounts of a thousand or more print with a dot as thousands separator, every amount is
        // followed by a space and the symbol, and guiScale prints with a percent sign.
        assertEquals(List.of("Economy settings:", "currency=EUR", "maxBalance=5.000 EUR, transfer=2 EUR...900 EUR, daily=3.000 EUR",
                "guiScale=3%, compactGui=true"), console().subList(console().size() - 4, console().size()));

        run(alice, "/economyadmin set removeBuyItem emerald");
        run(alice, "/economyadmin set removeSellItem emerald");
        assertEquals("Removed emerald from the shop.", lastChat(alice));
        assertEquals(List.of(-1, -1), List.of(EconomyManager.getBuyPrice("emerald"), EconomyManager.getSellPrice("emerald")));

        run(null, "/economyadmin save");
        assertEquals("Economy settings and data saved.", console().getLast());
        // Editing the saved file by hand and then reloading shows that reload reads the settings
        // back from disk.
        Files.writeString(CONFIG.resolve("economy_settings.json"), Files.readString(CONFIG.resolve("economy_settings.json")).replace("EUR", "£"));
        run(null, "/economyadmin reload");
        assertEquals("Economy settings and prices reloaded.", console().getLast());
        assertEquals("£", settings().currencySymbol);
        run(null, "/economyadmin");
        assertEquals("guiScale=3%, compactGui=true", console().getLast());
    }

    @Test
    void loadedSettingsAreSanitised() throws Exception {
        Files.writeString(CONFIG.resolve("economy_settings.json"), """
                {"currencySymbol": " ", "maxBalancePerAccount": -1, "maxAccountsPerPlayer": -2, "minTransferAmount": 80,
                 "maxTransferAmount": 50, "dailyTransferLimit": -3, "startingBalance": -4, "guiScale": 9, "shopGuiScale": -1}""");
        run(null, "/economyadmin reload");
        EconomyManager.EconomySettings s = settings();
        assertEquals("$", s.currencySymbol);
        // A blank symbol falls back to $, negatives become 0, guiScale 9 is capped at 4, and the
        // minimum of 80, above the maximum of 50, is lowered to 50.
        assertEquals(List.of(0, 0, 50, 50, 0, 0, 4, 0), List.of(s.maxBalancePerAccount, s.maxAccountsPerPlayer, s.minTransferAmount,
                s.maxTransferAmount, s.dailyTransferLimit, s.startingBalance, s.guiScale, s.shopGuiScale));

        // With no max transfer (0) the minimum stays as it is.
        Files.writeString(CONFIG.resolve("economy_settings.json"), "{\"minTransferAmount\": 80, \"maxTransferAmount\": -7}");
        run(null, "/economyadmin reload");
        assertEquals(List.of(80, 0), List.of(settings().minTransferAmount, settings().maxTransferAmount));
    }

    @Test
    void nonOpsAreRefusedEverythingButTheMoneyGuiScale() {
        ServerPlayer bob = join("Bob");
        // A non-op gets the generic unknown-command reply, so /economyadmin is hidden from them
        // rather than refused with a permission message.
        for (String line : List.of("/economyadmin", "/economyadmin set currency X")) {
            run(bob, line);
            assertTrue(lastChat(bob).startsWith("Unknown or incomplete command"), lastChat(bob));
        }
        assertEquals("$", settings().currencySymbol);

        run(bob, "/money");
        click(bob, "⚙");
        click(bob, "GUI Scale");
        click(bob, "Auto");
        assertEquals(1, settings().guiScale);
        click(bob, "GUI Scale");
        click(bob, "Auto");
        // The first Auto changed the money scale; the second reaches the shop scale, which needs
        // op, so Bob is refused and shopGuiScale stays 0.
        assertEquals("You do not have permission to do that.", lastChat(bob));
        assertEquals(0, settings().shopGuiScale);
    }
}
