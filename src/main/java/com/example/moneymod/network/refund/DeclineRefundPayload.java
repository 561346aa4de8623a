/*
 * Wraps one refund string to decline, using the same single-string wire format as
 * AcceptRefundPayload; only TYPE, decline_refund versus accept_refund, tells the two apart.
 */
package com.example.moneymod.network.refund;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeclineRefundPayload(String refund) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeclineRefundPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "decline_refund"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeclineRefundPayload> CODEC =
            StreamCodec.of(DeclineRefundPayload::write, DeclineRefundPayload::read);

    /**
     * Uses the default length limit of 32767 characters; longer strings throw on write, and read
     * enforces the same limit.
     */
    private static void write(RegistryFriendlyByteBuf buf, DeclineRefundPayload payload) {
        buf.writeUtf(payload.refund);
    }

    private static DeclineRefundPayload read(RegistryFriendlyByteBuf buf) {
        return new DeclineRefundPayload(buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<DeclineRefundPayload> type() {
        return TYPE;
    }
}
