/*
 * Bundles what a shop screen needs: a balance, a GUI scale, five on/off flags and two priced item
 * lists. write sends the scalars first and then each list through writeItems, and read rebuilds
 * them in exactly that order with readItems, so both sides must change together. The compact
 * constructor copies both lists, so neither list can change after the record is built.
 */
package com.example.moneymod.network.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenShopPayload(long balance,
                              int shopGuiScale,
                              boolean shopEnabled,
                              boolean buyEnabled,
                              boolean sellEnabled,
                              boolean buyConfirmation,
                              boolean sellConfirmation,
                              List<ShopItem> buyItems,
                              List<ShopItem> sellItems) implements CustomPacketPayload {

    public static final Type<OpenShopPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_shop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenShopPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );

    /**
     * List.copyOf returns an unmodifiable list and throws NullPointerException for a null list or
     * a null element, so both decoded and caller-supplied lists are frozen here.
     */
    public OpenShopPayload {
        buyItems = List.copyOf(buyItems);
        sellItems = List.copyOf(sellItems);
    }

    /**
     * One shop entry: an item id string and its int price.
     */
    public record ShopItem(String itemId, int price) {
    }

    @Override
    public Type<OpenShopPayload> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buf, OpenShopPayload pkt) {
        buf.writeVarLong(pkt.balance());
        buf.writeVarInt(pkt.shopGuiScale());
        buf.writeBoolean(pkt.shopEnabled());
        buf.writeBoolean(pkt.buyEnabled());
        buf.writeBoolean(pkt.sellEnabled());
        buf.writeBoolean(pkt.buyConfirmation());
        buf.writeBoolean(pkt.sellConfirmation());
        writeItems(buf, pkt.buyItems());
        writeItems(buf, pkt.sellItems());
    }

    private static OpenShopPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenShopPayload(
                buf.readVarLong(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                readItems(buf),
                readItems(buf)
        );
    }

    /**
     * Each list goes out as a VarInt count followed by id and price pairs, so two items become the
     * count 2, then id, price, id, price. An id longer than 128 characters makes writeUtf throw,
     * matching the cap that readItems enforces.
     */
    private static void writeItems(RegistryFriendlyByteBuf buf, List<ShopItem> items) {
        buf.writeVarInt(items.size());
        for (ShopItem item : items) {
            buf.writeUtf(item.itemId(), 128);
            buf.writeVarInt(item.price());
        }
    }

    private static List<ShopItem> readItems(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<ShopItem> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            items.add(new ShopItem(buf.readUtf(128), buf.readVarInt()));
        }
        return items;
    }
}
