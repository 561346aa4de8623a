/*
 * Wraps one refund string to accept; the codec writes it with the default writeUtf limit of 32767
 * characters and reads it back under the same default, unlike the listed refunds in
 * OpenRefundsPayload, which are capped at 512.
 */
package com.example.moneymod.network.refund;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AcceptRefundPayload(String refund) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AcceptRefundPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "accept_refund"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AcceptRefundPayload> CODEC =
            StreamCodec.of(AcceptRefundPayload::write, AcceptRefundPayload::read);

    /**
     * The string is prefixed with a VarInt of its UTF-8 byte count, so an empty refund string
     * still writes one byte.
     */
    private static void write(RegistryFriendlyByteBuf buf, AcceptRefundPayload payload) {
        buf.writeUtf(payload.refund);
    }

    private static AcceptRefundPayload read(RegistryFriendlyByteBuf buf) {
        return new AcceptRefundPayload(buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<AcceptRefundPayload> type() {
        return TYPE;
    }
}
