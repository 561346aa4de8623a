/*
 * Verifies that economy state written to the config directory is read back after a server restart.
 * It also checks that hand-edited settings and price files are completed with defaults on reload,
 * and that the local ledger in MoneyMod keeps its balance and a capped, newest-first history. The
 * restart test snapshots histories, stops the Host and wipes EconomyManager's static state through
 * reflection before starting again. This way every value checked afterwards has to come from the
 * files. The ledger tests set MoneyMod's static kontostand directly and call its send, receive and
 * request methods.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.moneymod.account.BankAccount;
import com.example.moneymod.economy.EconomyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import standin.Host;

class PersistenceTest extends HostTest {
    @Test
    void accountsHistoriesSettingsAndPricesSurviveARestart() throws Exception {
        ServerPlayer alice = join("Alice");
        join("Bob");
        run(null, "/economyadmin set currency Taler");
        run(null, "/economyadmin set dailyTransfer 100");
        run(null, "/economyadmin set buyPrice diamond 2000");
        run(null, "/economyadmin set sellPrice diamond 700");
        // Alice's Main Account ends at 1850: 500 set here, minus 50 paid to Bob, plus two diamonds
        // sold at 700 each (1400).
        run(null, "/economyadmin setbalance Alice 500");
        run(alice, "/pay Bob 50");
        alice.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:diamond")), 2));
        run(alice, "/sell diamond 2");
        run(alice, "/savings create Nest Egg");
        run(alice, "/money");
        click(alice, "Accounts");
        // Clicking the Nest Egg entry in the Accounts screen makes it the active account; its
        // label carries the 1000 balance the restart check expects.
        click(alice, "Nest Egg - 1000 $");
        // Snapshots are copied so the comparison after the restart uses values fixed at this
        // point, independent of anything the reload produces.
        List<String> aliceMain = List.copyOf(EconomyManager.getAccounts(alice).get(0).getTransactionHistory());
        List<String> shop = List.copyOf(EconomyManager.getShopHistory(alice));

        // Clearing static state between stop and start means everything asserted below must have
        // been loaded from the files.
        Host.stop();
        forgetEverything();
        Host.start();
        alice = join("Alice");
        ServerPlayer bob = join("Bob");

        List<BankAccount> accounts = EconomyManager.getAccounts(alice);
        assertEquals(List.of("Main Account", "Nest Egg"), accounts.stream().map(BankAccount::getName).toList());
        assertEquals(List.of(1850L, 1000L), accounts.stream().map(BankAccount::getBalance).toList());
        assertEquals(List.of(false, true), accounts.stream().map(BankAccount::isSavings).toList());
        assertEquals(aliceMain, accounts.get(0).getTransactionHistory());
        assertEquals(shop, EconomyManager.getShopHistory(alice));
        assertEquals(2000, EconomyManager.getBuyPrice("diamond"));
        assertEquals(700, EconomyManager.getSellPrice("diamond"));
        run(alice, "/balance");
        // The active account choice survived too, since the line names Nest Egg, and the restored
        // Taler currency is shown with a dot as thousands separator.
        assertEquals("Balance of Alice (Nest Egg): 1.000 Taler", lastChat(alice));
        run(alice, "/pay Bob 60");
        // 60 alone is below the limit of 100, so this refusal shows the 50 sent before the restart
        // still counts toward the daily total.
        assertEquals("This would exceed the daily transfer limit of 100 Taler.", lastChat(alice));
        run(bob, "/money");
        // Bob's menu shows the incoming side of the transfer, so his history was persisted as
        // well.
        assertTrue(shown(bob).containsAll(List.of("Main Account", "50 $", "Alice / Main Account", "+50$")), shown(bob).toString());
        run(null, "/economyadmin settings");
        assertTrue(Host.server().console.contains("currency=Taler"), Host.server().console.toString());
    }

    @Test
    void settingsAndPriceFilesAreCompletedAndReloaded() throws Exception {
        run(null, "/economyadmin set buyPrice quartz_block 5");
        // The settings file now holds only two keys, so reload must fill the rest with defaults
        // and write them back; the prices file holds a single full-id entry.
        Files.writeString(CONFIG.resolve("economy_settings.json"), "{\"currencySymbol\":\"Taler\",\"startingBalance\":7}");
        Files.writeString(CONFIG.resolve("economy_prices.json"), "{\"minecraft:dirt\": 3}");
        // Deleting the buy price file makes reload recreate it, which replaces the quartz_block
        // price of 5 set above.
        Files.delete(CONFIG.resolve("buy-prices.json"));
        run(null, "/economyadmin reload");

        assertEquals("Economy settings and prices reloaded.", Host.server().console.getLast());
        EconomyManager.EconomySettings settings = EconomyManager.getSettings();
        // maxAccountsPerPlayer was absent from the written file, so 5 is the filled-in default.
        assertEquals(List.of("Taler", 7, 5), List.of(settings.currencySymbol, settings.startingBalance, settings.maxAccountsPerPlayer));
        String file = Files.readString(CONFIG.resolve("economy_settings.json"));
        // The rewritten file contains the defaulted keys in pretty-printed form, with a space
        // after each colon.
        assertTrue(file.contains("\"maxAccountsPerPlayer\": 5") && file.contains("\"guiScale\": 0") && file.contains("\"sellConfirmation\": true"), file);
        assertEquals(3, EconomyManager.getSellPrice("dirt"));
        // diamond has no entry in the replaced sell file, so its price reads as -1.
        assertEquals(-1, EconomyManager.getSellPrice("diamond"));
        // The regenerated file prices quartz_block at 70, not the 5 set before the file was
        // deleted.
        assertTrue(Files.readString(CONFIG.resolve("buy-prices.json")).contains("\"minecraft:quartz_block\": 70"));
        assertEquals(70, EconomyManager.getBuyPrice("quartz_block"));
    }

    @Test
    void localLedgerKeepsBalanceAndNewestTransactionsFirst() {
        // Starting from a known balance: 100 - 30 + 1234.5 = 1304.5, and a request leaves the
        // balance unchanged.
        MoneyMod.kontostand = 100;
        assertTrue(MoneyMod.sendMoney("Bob", 30));
        assertTrue(MoneyMod.receiveMoney("Carol", 1234.5));
        assertTrue(MoneyMod.requestMoney("Dave", 10));

        assertEquals(1304.5, MoneyMod.kontostand);
        List<MoneyMod.Transaction> latest = MoneyMod.getTransactions().subList(0, 3);
        assertEquals(List.of("Dave", "Carol", "Bob"), latest.stream().map(MoneyMod.Transaction::playerName).toList());
        assertEquals(List.of(MoneyMod.TransactionType.REQUEST, MoneyMod.TransactionType.INCOME, MoneyMod.TransactionType.OUTCOME),
                latest.stream().map(MoneyMod.Transaction::type).toList());
        // Newest first: the request records the unchanged 1304.5, Carol's income also 1304.5, and
        // Bob's send 70.0.
        assertEquals(List.of(1304.5, 1304.5, 70.0), latest.stream().map(MoneyMod.Transaction::balanceAfter).toList());
        // Formatting uses dot grouping, a comma with two decimals, and a minus sign on outgoing
        // amounts.
        assertEquals("-30,00 $", latest.get(2).amountText());
        assertEquals("1.304,50 $", latest.get(1).balanceText());
        assertEquals("1.234,50", MoneyMod.formatMoney(1234.5));
    }

    @Test
    void localLedgerRefusesBadCallsAndKeepsTwelve() {
        MoneyMod.kontostand = 50;
        // Thirteen requests pass the cap of twelve and drop the oldest, P0, so P12 is first and P1
        // last.
        for (int i = 0; i < 13; i++) {
            MoneyMod.requestMoney("P" + i, 1);
        }
        List<MoneyMod.Transaction> before = MoneyMod.getTransactions();
        assertEquals(12, before.size());
        assertEquals("P12", before.getFirst().playerName());
        assertEquals("P1", before.getLast().playerName());

        // Each call is invalid: a blank, null or empty name, a zero or negative amount, or 50.01
        // against a balance of 50; every one returns false.
        assertFalse(MoneyMod.sendMoney(" ", 1));
        assertFalse(MoneyMod.sendMoney("Bob", 0));
        assertFalse(MoneyMod.sendMoney("Bob", 50.01));
        assertFalse(MoneyMod.receiveMoney(null, 5));
        assertFalse(MoneyMod.receiveMoney("Bob", -5));
        assertFalse(MoneyMod.requestMoney("", 5));
        assertFalse(MoneyMod.requestMoney("Bob", 0));
        assertEquals(50, MoneyMod.kontostand);
        // Rejected calls add no entry, so the history equals the earlier copy.
        assertEquals(before, MoneyMod.getTransactions());
    }

    /** A new JVM: the mod's static state is empty until the server loads the files. */
    private static void forgetEverything() throws Exception {
        // Every static Map field is cleared whatever its name, so a new static map is covered
        // without changing this loop; other static fields are left as they are.
        for (Field field : EconomyManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
        // settings is not a map, so it is replaced by a fresh default EconomySettings; the field
        // is looked up by name and a rename breaks this line.
        Field settings = EconomyManager.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, new EconomyManager.EconomySettings());
    }
}
