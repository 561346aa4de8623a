/*
 * Covers both shop front ends. Clients with the mod use ShopScreen, ShopItemScreen and
 * SellShopScreen, while clients joined through Host.join(name, false) get a chest menu driven by
 * slot clicks. Static helpers resolve registry items, give and count inventory, send payloads as
 * the client, toggle admin flags and read or click chest slots; RefundTest reuses send. The tests
 * trace money and item counts through buying and selling, confirmation clicks, disabled modes,
 * clamping of the amount field, refused trades, id matching and key order.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.client.gui.shop.SellShopScreen;
import com.example.moneymod.client.gui.shop.ShopItemScreen;
import com.example.moneymod.client.gui.shop.ShopScreen;
import com.example.moneymod.economy.EconomyManager;
import com.example.moneymod.network.admin.AdminActionPayload;
import com.example.moneymod.network.shop.BuySellPayload;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

class ShopTest extends HostTest {
    /**
     * Unknown ids resolve to air rather than null, as StartTest checks, so a mistyped id yields an
     * empty stack.
     */
    static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    static void give(ServerPlayer player, String id, int count) {
        player.getInventory().add(new ItemStack(item(id), count));
    }

    static int count(ServerPlayer player, String id) {
        return EconomyManager.countInventoryItems(player, item(id));
    }

    static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Runs the send on the client side, so the server handler receives it as a normal packet
        // from this player.
        player.client.act(() -> ClientPlayNetworking.send(payload));
    }

    static void admin(ServerPlayer op, String action, boolean enabled) {
        // Flag toggles use only the action name and the boolean; the item, value and number stay
        // empty or zero.
        send(op, new AdminActionPayload(action, "", "", 0, enabled));
    }

    /** Item id and name of what a vanilla client sees in slot i of its open menu. */
    static String slot(ServerPlayer player, int i) {
        ItemStack stack = player.containerMenu.getSlot(i).getItem();
        // Registry key and hover name joined by one space, so a blank name leaves trailing
        // whitespace in the expected strings.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getHoverName().getString();
    }

    static void clickSlot(ServerPlayer player, int i) {
        // Button 0 with PICKUP is a plain left click on slot i.
        player.containerMenu.clicked(i, 0, ContainerInput.PICKUP, player);
    }

    /** /shop, the mode button, then the item's cell in the grid. */
    static void openItem(ServerPlayer player, String mode, String itemId) {
        // mode is the visible button label and itemId the text the grid cell is found by.
        run(player, "/shop");
        click(player, mode);
        click(player, itemId);
        assertInstanceOf(ShopItemScreen.class, screen(player));
    }

    @Test
    void shopOpensTheScreenForModdedClientsTheChestForVanillaOnesOrSaysItIsDisabled() {
        // Alice has the mod and operator rights for admin payloads; Bob joins without the mod and
        // gets the chest menu.
        ServerPlayer alice = op(join("Alice"));
        ServerPlayer bob = Host.join("Bob", false);
        run(alice, "/shop");
        assertInstanceOf(ShopScreen.class, screen(alice));
        assertTrue(shown(alice).containsAll(List.of("Shop", "Do you want to buy or sell?", "Buy", "Sell")));
        run(bob, "/shop");
        assertInstanceOf(ShopMenu.class, bob.containerMenu);

        // One flag disables the shop for both front ends.
        admin(alice, "setShopEnabled", false);
        run(alice, "/shop");
        run(bob, "/shop");
        assertEquals("The shop is currently disabled.", lastChat(alice));
        assertEquals("The shop is currently disabled.", lastChat(bob));
    }

    @Test
    void buyingThroughTheShopScreensMovesItemsAndMoney() {
        ServerPlayer alice = join("Alice");
        run(null, "/economyadmin setbalance Alice 1000");
        openItem(alice, "Buy", "minecraft:oak_log");
        // Oak log costs 20, so 12 logs cost 240 and leave 760 of 1000.
        assertTrue(shown(alice).containsAll(List.of("Balance: 1.000 $", "Price: 20 $", "1")));
        type(alice, 0, "12");
        click(alice, "Buy");
        assertEquals(12, count(alice, "minecraft:oak_log"));
        assertEquals(760, EconomyManager.getBalance(alice));
        // A shop history entry starts with mode, item key, count and total, followed by more
        // fields.
        assertTrue(EconomyManager.getShopHistory(alice).getFirst().startsWith("BUY;oak_log;12;240;"));
        assertEquals("Bought 12x oak_log for 240 $.", lastChat(alice));
        assertInstanceOf(ShopScreen.class, screen(alice));
    }

    @Test
    void vanillaClientsTradeInTheChestShop() {
        ServerPlayer bob = Host.join("Bob", false);
        give(bob, "minecraft:birch_log", 2);
        run(bob, "/shop");
        // Chest layout: slot 30 is Buy, 31 is Sell, and the item grid starts at slot 0 with
        // acacia_log first in buy mode.
        assertEquals("minecraft:emerald Buy", slot(bob, 30));
        assertEquals("minecraft:hopper Sell", slot(bob, 31));
        assertEquals("minecraft:acacia_log acacia_log", slot(bob, 0));

        clickSlot(bob, 31);
        assertEquals("Switched to sell mode.", lastChat(bob));
        // Sell mode shows the sell list, which begins with birch_log.
        assertEquals("minecraft:birch_log birch_log", slot(bob, 0));
        // A background pane sells nothing, and a shift-click in the player's own inventory is no trade.
        clickSlot(bob, 53);
        clickSlot(bob, 53);
        bob.containerMenu.clicked(60, 0, ContainerInput.QUICK_MOVE, bob);
        assertEquals("Switched to sell mode.", lastChat(bob));
        // The first click only asks for confirmation and sells nothing; the second sells one log
        // for 20 from a zero balance.
        clickSlot(bob, 0);
        assertEquals("Click again to sell birch_log.", lastChat(bob));
        assertEquals(2, count(bob, "minecraft:birch_log"));
        clickSlot(bob, 0);
        assertEquals("Sold birch_log.", lastChat(bob));
        assertEquals(1, count(bob, "minecraft:birch_log"));
        assertEquals(20, EconomyManager.getBalance(bob));
    }

    @Test
    void sellCommandSellsAnAmountOrAllAndSuggestsNamesAndAll() {
        ServerPlayer alice = join("Alice");
        give(alice, "minecraft:dirt", 8);
        run(alice, "/sell dirt 5");
        // Dirt sells at 10: five give 50, then all sells the remaining three for 30, 80 in total.
        assertEquals("Sold 5x dirt for 50 $.", lastChat(alice));
        run(alice, "/sell dirt all");
        assertEquals(0, count(alice, "minecraft:dirt"));
        assertEquals(80, EconomyManager.getBalance(alice));
        // Suggestions are sell keys matching the typed prefix; in the amount position only all is
        // offered.
        assertTrue(Host.complete(alice, "/sell di").containsAll(List.of("diamond", "dirt")));
        assertEquals(List.of("all"), Host.complete(alice, "/sell dirt a"));
    }

    @Test
    void chestShopConfirmsPerItemAndModeUnlessConfirmationIsOff() {
        ServerPlayer alice = op(join("Alice"));
        ServerPlayer bob = Host.join("Bob", false);
        run(null, "/economyadmin setbalance Bob 15");
        run(bob, "/shop");
        // Confirmation follows the item: clicking slot 1 after slot 0 asks again for birch_log,
        // and the mode switch below resets it so acacia_log is asked for anew.
        clickSlot(bob, 0);
        clickSlot(bob, 1);
        assertEquals("Click again to buy birch_log.", lastChat(bob));
        clickSlot(bob, 0);
        clickSlot(bob, 31);
        clickSlot(bob, 30);
        clickSlot(bob, 0);
        assertEquals("Click again to buy acacia_log.", lastChat(bob));
        clickSlot(bob, 0);
        // acacia_log costs 20, more than Bob's 15.
        assertEquals("Not enough money.", lastChat(bob));

        // With buy confirmation off a single click buys: 1000 - 20 = 980.
        admin(alice, "setBuyConfirmation", false);
        run(null, "/economyadmin setbalance Bob 1000");
        clickSlot(bob, 0);
        assertEquals("Bought acacia_log.", lastChat(bob));
        assertEquals(1, count(bob, "minecraft:acacia_log"));
        assertEquals(980, EconomyManager.getBalance(bob));
    }

    @Test
    void disabledBuyingOrSellingIsRefusedInBothShops() {
        ServerPlayer alice = op(join("Alice"));
        ServerPlayer bob = Host.join("Bob", false);
        run(bob, "/shop");
        // Disabled after the chest opened, selling is refused at the mode switch.
        admin(alice, "setSellEnabled", false);
        clickSlot(bob, 31);
        assertEquals("Selling is disabled.", lastChat(bob));

        admin(alice, "setSellEnabled", true);
        admin(alice, "setBuyEnabled", false);
        // The open menu is still in buy mode, so the item click is refused.
        clickSlot(bob, 0);
        assertEquals("Buying is disabled.", lastChat(bob));
        // Reopened with buying disabled, slot 30 becomes a blank gray pane and the chest opens in
        // sell mode.
        run(bob, "/shop");
        assertEquals("minecraft:gray_stained_glass_pane  ", slot(bob, 30));
        assertEquals("minecraft:birch_log birch_log", slot(bob, 0));
        // Clicking the pane is still refused and buys nothing.
        clickSlot(bob, 30);
        assertEquals("Buying is disabled.", lastChat(bob));
        assertEquals(0, count(bob, "minecraft:acacia_log"));

        run(alice, "/shop");
        click(alice, "Buy");
        // In the mod's screens the Buy button leaves the player where they are: the main shop
        // screen first, the sell screen after Sell.
        assertInstanceOf(ShopScreen.class, screen(alice));
        click(alice, "Sell");
        click(alice, "Buy");
        assertInstanceOf(SellShopScreen.class, screen(alice));
    }

    @Test
    void modeGridScrollsShowsTooltipsAndAnEmptyText() throws Exception {
        ServerPlayer alice = join("Alice");
        run(alice, "/shop");
        click(alice, "Buy");
        // The first cell's position is kept; one scroll notch over it moves the grid so another
        // item takes that spot.
        GuiGraphicsExtractor.Drawn first = drawn(alice, "minecraft:acacia_log");
        alice.client.scroll(first.x() + 1, first.y() + 1, -1);
        assertFalse(shown(alice).contains("minecraft:acacia_log"));
        // The text now drawn at that exact position is the item id in the first cell; with the
        // cursor resting there, its name and buy price appear as a tooltip.
        String under = alice.client.frame().drawn().stream().filter(drawn -> drawn.x() == first.x() && drawn.y() == first.y())
                .findFirst().orElseThrow().text();
        assertTrue(shown(alice).containsAll(List.of(new ItemStack(item(under)).getHoverName().getString(), "Price: " + EconomyManager.getBuyPrice(under) + " $")));

        // After reload with an empty buy file the grid has no items and shows the placeholder
        // text.
        Files.writeString(CONFIG.resolve("buy-prices.json"), "{}");
        run(null, "/economyadmin reload");
        run(alice, "/shop");
        click(alice, "Buy");
        assertTrue(shown(alice).contains("No items for sale"), shown(alice).toString());
    }

    @Test
    void amountFieldTakesDigitsOnlyClampedToBalanceOrInventoryWithAMaxButton() {
        ServerPlayer alice = join("Alice");
        run(null, "/economyadmin setbalance Alice 100");
        openItem(alice, "Buy", "minecraft:oak_log");
        // Non-digits are dropped, so x9 becomes 9; nine logs at 20 cost 180, more than 100, so the
        // field is clamped to 5, total 100.
        type(alice, 0, "x9");
        assertEquals("5", field(alice, 0).getValue());
        assertTrue(shown(alice).containsAll(List.of("Total: 100 $", "Max. amount: 5")));

        run(null, "/economyadmin setbalance Alice 100000");
        openItem(alice, "Buy", "minecraft:oak_log");
        // 2304 is 36 × 64, a full inventory of logs, below the 5000 a balance of 100000 would
        // allow at 20 each.
        assertTrue(shown(alice).contains("Max. amount: 2304"));
        type(alice, 0, "10005");
        // The field keeps only four characters, so 10005 stops at 1000, which is within the 2304
        // cap.
        assertEquals("1000", field(alice, 0).getValue());
        for (int i = 0; i < 4; i++) {
            // 259 is the GLFW backspace key; four presses empty the field, and Buy with no amount
            // records no trade.
            alice.client.key(259);
        }
        click(alice, "Buy");
        assertTrue(EconomyManager.getShopHistory(alice).isEmpty());

        give(alice, "minecraft:dirt", 7);
        openItem(alice, "Sell", "minecraft:dirt");
        // The sell field starts at 1, and Max fills in the held count of 7.
        assertEquals("1", field(alice, 0).getValue());
        click(alice, "Max");
        assertEquals("7", field(alice, 0).getValue());
    }

    @Test
    void tradesAreRefusedForUnlistedItemsMissingMoneyAFullInventoryOrTooFewItems() {
        ServerPlayer alice = join("Alice");
        // Dirt is only on the sell list, so a buy request is refused as unlisted.
        send(alice, new BuySellPayload("minecraft:dirt", 1, true));
        assertEquals("This item is not listed in the shop.", lastChat(alice));
        // The short id without namespace is accepted; the refusal comes from the zero balance.
        send(alice, new BuySellPayload("oak_log", 1, true));
        assertEquals("Not enough money.", lastChat(alice));
        run(null, "/economyadmin setbalance Alice 1000");
        // 36 × 64 dirt fills every main inventory slot, so a bought log has nowhere to go.
        give(alice, "minecraft:dirt", 36 * 64);
        send(alice, new BuySellPayload("oak_log", 1, true));
        assertEquals("Not enough space in your inventory.", lastChat(alice));

        // oak_leaves is not on the sell list; cobblestone is, but Alice holds none.
        run(alice, "/sell oak_leaves 1");
        assertEquals("This item cannot be sold here.", lastChat(alice));
        run(alice, "/sell cobblestone 5");
        assertEquals("Not enough items. You only have 0.", lastChat(alice));
        // None of the refusals changed money, inventory or shop history.
        assertEquals(1000, EconomyManager.getBalance(alice));
        assertEquals(36 * 64, count(alice, "minecraft:dirt"));
        assertTrue(EconomyManager.getShopHistory(alice).isEmpty());
    }

    @Test
    void itemNamesMatchWithOrWithoutTheirOwnNamespaceOnly() {
        ServerPlayer alice = join("Alice");
        give(alice, "minecraft:dirt", 3);
        give(alice, "moneymod:violet_sapphire", 2);
        // The full id and the upper-case short name both sell dirt, leaving 1 of 3;
        // violet_sapphire sells through both forms, 2 of 2.
        send(alice, new BuySellPayload("minecraft:dirt", 1, false));
        run(alice, "/sell DIRT 1");
        send(alice, new BuySellPayload("moneymod:violet_sapphire", 1, false));
        // The mod's items are suggested by bare path although they live in the moneymod namespace.
        assertEquals(List.of("violet_sapphire", "violet_sapphire_block"), Host.complete(alice, "/sell vio"));
        run(alice, "/sell violet_sapphire 1");
        assertEquals(1, count(alice, "minecraft:dirt"));
        assertEquals(0, count(alice, "moneymod:violet_sapphire"));
        // 2 × 10 for dirt plus 2 × 1750 for violet sapphire gives 3520.
        assertEquals(3520, EconomyManager.getBalance(alice));
        // A foreign namespace with the same path does not match dirt.
        send(alice, new BuySellPayload("othermod:dirt", 1, false));
        assertEquals("This item cannot be sold here.", lastChat(alice));
    }

    @Test
    void shopKeysAreSortedByCategoryThenName() {
        // Sell keys are grouped by category and sorted by name within each group; vanilla keys
        // have no namespace, while the mod's keys keep theirs.
        assertEquals(List.of("birch_log", "birch_planks", "oak_log", "oak_planks", "spruce_log", "spruce_planks", "cobblestone",
                "amethyst_shard", "iron_ingot", "lapis_lazuli", "moneymod:violet_sapphire", "moneymod:violet_sapphire_block",
                "netherite_ingot", "netherite_scrap", "elytra", "enchanted_golden_apple", "heavy_core", "totem_of_undying",
                "diamond", "dirt"), EconomyManager.getSellItemKeys());
        List<String> buy = EconomyManager.getBuyItemKeys();
        // The redstone group is found by its first key and checked as a run of fourteen, whose
        // last key opens the next group.
        int redstone = buy.indexOf("comparator");
        assertEquals(List.of("comparator", "dispenser", "dropper", "hopper", "lever", "observer", "piston", "redstone",
                "redstone_block", "redstone_lamp", "redstone_torch", "repeater", "sticky_piston", "chiseled_quartz_block"),
                buy.subList(redstone, redstone + 14));
        assertEquals("acacia_log", buy.getFirst());
    }
}
