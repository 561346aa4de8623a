/*
 * Bundles a full snapshot of banking and shop settings, plus the buy and sell item lists, into one
 * packet. write emits the currency symbol, two scale ints, ten booleans, six limit ints and then
 * the two lists, and read consumes them in that same order, so adding or moving a field means
 * changing both methods together. Item lists reuse OpenShopPayload.ShopItem and are framed with a
 * count prefix by writeItems and readItems.
 */
package com.example.moneymod.network.admin;

import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenAdminSettingsPayload(
        String currencySymbol,
        int guiScale,
        int shopGuiScale,
        boolean compactGui,
        boolean noRefunds,
        boolean noInvoices,
        boolean canEditBanking,
        boolean canEditShop,
        boolean shopEnabled,
        boolean buyEnabled,
        boolean sellEnabled,
        boolean buyConfirmation,
        boolean sellConfirmation,
        int maxAccountsPerPlayer,
        int maxBalancePerAccount,
        int minTransferAmount,
        int maxTransferAmount,
        int dailyTransferLimit,
        int startingBalance,
        List<OpenShopPayload.ShopItem> buyItems,
        List<OpenShopPayload.ShopItem> sellItems
) implements CustomPacketPayload {
    public static final Type<OpenAdminSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_admin_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminSettingsPayload> CODEC = StreamCodec.of(OpenAdminSettingsPayload::write, OpenAdminSettingsPayload::read);

    /**
     * Copying makes both lists unmodifiable, so later changes to the caller's lists don't show
     * here; a null list or a null element throws NullPointerException at construction, before
     * anything is sent.
     */
    public OpenAdminSettingsPayload {
        buyItems = List.copyOf(buyItems);
        sellItems = List.copyOf(sellItems);
    }

    @Override
    public Type<OpenAdminSettingsPayload> type() { return TYPE; }

    /**
     * The ten booleans take one byte each; each int is a VarInt, so a small value such as 5 costs
     * one byte while a negative value such as -1 costs five.
     */
    private static void write(RegistryFriendlyByteBuf buf, OpenAdminSettingsPayload payload) {
        buf.writeUtf(payload.currencySymbol, 32);
        buf.writeVarInt(payload.guiScale);
        buf.writeVarInt(payload.shopGuiScale);
        buf.writeBoolean(payload.compactGui);
        buf.writeBoolean(payload.noRefunds);
        buf.writeBoolean(payload.noInvoices);
        buf.writeBoolean(payload.canEditBanking);
        buf.writeBoolean(payload.canEditShop);
        buf.writeBoolean(payload.shopEnabled);
        buf.writeBoolean(payload.buyEnabled);
        buf.writeBoolean(payload.sellEnabled);
        buf.writeBoolean(payload.buyConfirmation);
        buf.writeBoolean(payload.sellConfirmation);
        buf.writeVarInt(payload.maxAccountsPerPlayer);
        buf.writeVarInt(payload.maxBalancePerAccount);
        buf.writeVarInt(payload.minTransferAmount);
        buf.writeVarInt(payload.maxTransferAmount);
        buf.writeVarInt(payload.dailyTransferLimit);
        buf.writeVarInt(payload.startingBalance);
        writeItems(buf, payload.buyItems);
        writeItems(buf, payload.sellItems);
    }

    /**
     * Java evaluates constructor arguments left to right, so each read call lines up with the
     * matching write call above; the first readItems call fills buyItems and the second fills
     * sellItems.
     */
    private static OpenAdminSettingsPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenAdminSettingsPayload(
                buf.readUtf(32),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                readItems(buf),
                readItems(buf)
        );
    }

    /**
     * Writes the element count, then each item's id (at most 128 characters, longer ones throw)
     * and price; an empty list produces just a single zero count byte.
     */
    private static void writeItems(RegistryFriendlyByteBuf buf, List<OpenShopPayload.ShopItem> items) {
        buf.writeVarInt(items.size());
        for (OpenShopPayload.ShopItem item : items) {
            buf.writeUtf(item.itemId(), 128);
            buf.writeVarInt(item.price());
        }
    }

    /**
     * The ArrayList is presized from the received count; a negative count makes that constructor
     * throw, and a count larger than the items actually present fails when the buffer runs out.
     */
    private static List<OpenShopPayload.ShopItem> readItems(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<OpenShopPayload.ShopItem> items = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            items.add(new OpenShopPayload.ShopItem(buf.readUtf(128), buf.readVarInt()));
        }
        return items;
    }
}
