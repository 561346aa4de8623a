/*
 * Carries one shop request: an item id string, an int amount and a buy-or-sell flag. CODEC wraps
 * the static write and read helpers, and TYPE registers the payload under the moneymod buy_sell
 * id.
 */
package com.example.moneymod.network.shop;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BuySellPayload(String itemId, int amount, boolean buyMode) implements CustomPacketPayload {

    public static final Type<BuySellPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "buy_sell"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuySellPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );

    /**
     * Fields go out in record order, and read consumes them in the same order; swapping either
     * side would misread the int and boolean bytes.
     */
    private static void write(RegistryFriendlyByteBuf buf, BuySellPayload pkt) {
        buf.writeUtf(pkt.itemId());
        buf.writeInt(pkt.amount());
        buf.writeBoolean(pkt.buyMode());
    }

    private static BuySellPayload read(RegistryFriendlyByteBuf buf) {
        return new BuySellPayload(buf.readUtf(), buf.readInt(), buf.readBoolean());
    }

    @Override
    public Type<BuySellPayload> type() {
        return TYPE;
    }
}
