/*
 * Checks what the mod sets up on start: default config files, registered items with display names,
 * the /money command, the payload channel and default prices. It also checks that a first join
 * creates and saves a Main Account, and that a payment refreshes the open money menu in place.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.client.gui.MoneyMenuScreen;
import com.example.moneymod.economy.EconomyManager;

import java.nio.file.Files;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class StartTest extends HostTest {
    @Test
    void modStartRegistersEverythingAndMakesDefaultFiles() {
        assertTrue(Files.exists(CONFIG.resolve("economy_settings.json")));
        assertTrue(Files.exists(CONFIG.resolve("buy-prices.json")));
        assertTrue(Files.exists(CONFIG.resolve("economy_prices.json")));
        assertEquals(ModContent.VIOLET_SAPPHIRE, BuiltInRegistries.ITEM.getValue(Identifier.parse("moneymod:violet_sapphire")));
        assertEquals("Block of Violet Sapphire", ModContent.VIOLET_SAPPHIRE_BLOCK_ITEM.getDefaultInstance().getHoverName().getString());
        assertTrue(Host.complete(join("Alice"), "/mon").contains("money"));
        assertTrue(ServerPlayNetworking.canSend(Host.server().getPlayerList().getPlayerByName("Alice"), OpenMoneyPayload.TYPE));
        assertEquals(1750, EconomyManager.getSellPrice("violet_sapphire"));
        // Unknown ids give air rather than null, which ShopTest.item relies on.
        assertTrue(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:nothing")) == Items.AIR);
    }

    @Test
    void firstJoinGetsTheSavedDefaultAccount() throws Exception {
        ServerPlayer alice = join("Alice");
        assertEquals("Main Account", EconomyManager.getActiveAccountName(alice));
        assertEquals(0, EconomyManager.getBalance(alice));
        // The new account is already written to economy_data.json after the join.
        assertTrue(Files.readString(CONFIG.resolve("economy_data.json")).contains("Main Account"));
    }

    @Test
    void moneyOpensTheMenuAndAPayloadRefreshesItInPlace() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        run(null, "/economyadmin setbalance Alice 100");
        run(null, "/economyadmin setbalance Bob 50");
        run(alice, "/money");
        // The screen is kept so the test can show, after the payment, that the same object was
        // updated rather than reopened.
        MoneyMenuScreen menu = assertInstanceOf(MoneyMenuScreen.class, screen(alice));
        assertTrue(shown(alice).containsAll(java.util.List.of("Main Account", "100 $", "No transactions yet")));

        run(bob, "/pay Alice 40");
        assertEquals(menu, screen(alice));
        // The refresh shows 100 + 40 = 140 and an entry naming the sender and his account.
        assertTrue(shown(alice).containsAll(java.util.List.of("140 $", "Bob / Main Account", "+40$")), shown(alice).toString());
        // Exactly one Accounts label means the refresh rebuilt the widgets instead of adding a
        // second set.
        assertEquals(1, shown(alice).stream().filter("Accounts"::equals).count());
    }
}
