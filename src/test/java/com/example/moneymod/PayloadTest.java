/*
 * Checks that every network payload of the mod survives an encode and decode through the registry
 * of its own direction, and that the codecs enforce string limits and direction. The first test
 * builds six clientbound and sixteen serverbound payloads with awkward values and compares each
 * with what transmit returns, so record equality must cover every field the codec carries. The
 * second test feeds oversized strings and payloads sent through the opposite direction's registry,
 * expecting IllegalArgumentException. It also checks one string of exactly the limit, which must
 * pass.
 */
package com.example.moneymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.moneymod.network.account.*;
import com.example.moneymod.network.admin.*;
import com.example.moneymod.network.refund.*;
import com.example.moneymod.network.shop.*;
import com.example.moneymod.network.transfer.*;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import org.junit.jupiter.api.Test;

class PayloadTest extends HostTest {
    /**
     * Shared shop lists mixing a vanilla id and a moneymod id, reused by OpenShopPayload and
     * OpenAdminSettingsPayload so both list codecs see the same entries.
     */
    private static final List<OpenShopPayload.ShopItem> BUY = List.of(new OpenShopPayload.ShopItem("minecraft:dirt", 10), new OpenShopPayload.ShopItem("moneymod:violet_sapphire", 1750));
    private static final List<OpenShopPayload.ShopItem> SELL = List.of(new OpenShopPayload.ShopItem("minecraft:diamond", 1500));

    @Test
    void everyPayloadArrivesEqualThroughItsDirection() {
        // Values are chosen to stress the codecs: a negative long balance, strings containing the
        // semicolon separator, and a mutable ArrayList that must still equal the decoded list.
        List<CustomPacketPayload> clientbound = List.of(
                new OpenMoneyPayload(-12345678901L, "Main Account", new ArrayList<>(List.of("a;b;c", "d")), List.of("SELL;minecraft:dirt;2;20"), 3, true, false),
                new OpenShopPayload(1234567L, 2, true, false, true, false, true, BUY, SELL),
                new OpenAccountsPayload(List.of(new OpenAccountsPayload.AccountEntry("Main Account", 300), new OpenAccountsPayload.AccountEntry("Nest Egg", -1)), 1),
                new OpenRefundsPayload(List.of("uuid;Bob;Main;Main;-40", "x")),
                new OpenTransferAccountsPayload(List.of("Main Account", "Nest Egg")),
                new OpenAdminSettingsPayload("€", 1, 2, true, false, true, true, false, true, false, true, false, true,
                        5, 100000000, 1, 100000, 250000, 1000, BUY, SELL));
        List<CustomPacketPayload> serverbound = List.of(
                new TransferAccountsRequestPayload("Bob"), OpenAccountsRequestPayload.INSTANCE,
                new BuySellPayload("minecraft:diamond", 64, false), new CreateAccountPayload("Nest Egg"),
                new SelectAccountPayload(2), new DeleteAccountPayload(-1), new RenameAccountPayload(3, "Über Konto"),
                OpenMoneyRequestPayload.INSTANCE, OpenAdminSettingsRequestPayload.INSTANCE,
                new AdminActionPayload("setBuyPrice", "minecraft:diamond", "", 2000, true),
                new SaveBankingSettingsPayload("Taler", true, false, true, 1000, 5, 100000000, 1, 100000, 250000),
                new TransferMoneyPayload("Bob", "Main Account", 12.5), new RefundRequestPayload("uuid;Bob;Main;Main;-40;PENDING"),
                OpenRefundsRequestPayload.INSTANCE, new AcceptRefundPayload("uuid;Bob;Main;Main;-40"), new DeclineRefundPayload("uuid;Bob;Main;Main;-7"));
        // Guards the total: 6 clientbound plus 16 serverbound is 22, so a new payload type must be
        // added to one of the lists to keep this passing.
        assertEquals(22, clientbound.size() + serverbound.size());
        // transmit runs the registered codec both ways; a field the codec drops or alters makes
        // the decoded record unequal to the original.
        clientbound.forEach(payload -> assertEquals(payload, PayloadTypeRegistry.clientboundPlay().transmit(payload)));
        serverbound.forEach(payload -> assertEquals(payload, PayloadTypeRegistry.serverboundPlay().transmit(payload)));
    }

    @Test
    void codecsRefuseOverlongStringsAndTheWrongDirection() {
        // One character over the 32 limit that both the admin action name and the banking currency
        // field reject.
        String a33 = "a".repeat(33);
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.serverboundPlay().transmit(new AdminActionPayload(a33, "", "", 0, false)));
        // The third AdminActionPayload string allows 128 characters, so 129 must fail.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.serverboundPlay().transmit(new AdminActionPayload("setCurrency", "", "v".repeat(129), 0, false)));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.serverboundPlay().transmit(new SaveBankingSettingsPayload(a33, false, false, false, 0, 0, 0, 0, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().transmit(
                new OpenAccountsPayload(List.of(new OpenAccountsPayload.AccountEntry("n".repeat(65), 0)), 0)));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().transmit(new OpenRefundsPayload(List.of("r".repeat(513)))));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().transmit(
                new OpenShopPayload(0, 0, true, true, true, true, true, List.of(new OpenShopPayload.ShopItem("i".repeat(129), 1)), List.of())));
        // Exactly 64 characters passes while 65 fails above, so the account name limit is
        // inclusive at 64.
        assertEquals(new OpenAccountsPayload(List.of(new OpenAccountsPayload.AccountEntry("n".repeat(64), 0)), 0),
                PayloadTypeRegistry.clientboundPlay().transmit(new OpenAccountsPayload(List.of(new OpenAccountsPayload.AccountEntry("n".repeat(64), 0)), 0)));
        // Direction check: a clientbound payload through the serverbound registry, and a
        // serverbound one the other way on the next line, must be refused rather than encoded.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.serverboundPlay().transmit(new OpenRefundsPayload(List.of())));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().transmit(new BuySellPayload("minecraft:dirt", 1, true)));
    }
}
