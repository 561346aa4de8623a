/*
 * Defines a payload with no fields, whose arrival alone is the message. Nothing is written to the
 * buffer, and decoding returns the one shared INSTANCE instead of building a new record.
 */
package com.example.moneymod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenMoneyRequestPayload() implements CustomPacketPayload {
    public static final OpenMoneyRequestPayload INSTANCE = new OpenMoneyRequestPayload();
    /**
     * Registered under moneymod:open_money_request, separate from the open_money payload id.
     */
    public static final CustomPacketPayload.Type<OpenMoneyRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_money_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMoneyRequestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {},
            buf -> INSTANCE
    );

    @Override
    public CustomPacketPayload.Type<OpenMoneyRequestPayload> type() {
        return TYPE;
    }
}
