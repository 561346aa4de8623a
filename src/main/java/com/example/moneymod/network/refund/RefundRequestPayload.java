/*
 * Carries the id of a transaction to request a refund for, as a single string with the default
 * 32767-character limit; the id travels as given, with no format check in write or read.
 */
package com.example.moneymod.network.refund;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RefundRequestPayload(String transactionId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RefundRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "refund_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RefundRequestPayload> CODEC =
            StreamCodec.of(RefundRequestPayload::write, RefundRequestPayload::read);

    /**
     * The VarInt length prefix counts UTF-8 bytes, so an id of 36 ASCII characters costs 37 bytes
     * on the wire.
     */
    private static void write(RegistryFriendlyByteBuf buf, RefundRequestPayload payload) {
        buf.writeUtf(payload.transactionId);
    }

    private static RefundRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new RefundRequestPayload(buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<RefundRequestPayload> type() {
        return TYPE;
    }
}
