/*
 * Sends a list of refund strings, each capped at 512 characters. write puts a VarInt count first
 * and then each string; read takes the count and reads that many strings back into a new list, in
 * the same order.
 */
package com.example.moneymod.network.refund;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenRefundsPayload(List<String> refunds) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenRefundsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_refunds"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRefundsPayload> CODEC =
            StreamCodec.of(OpenRefundsPayload::write, OpenRefundsPayload::read);

    @Override
    public CustomPacketPayload.Type<OpenRefundsPayload> type() {
        return TYPE;
    }

    /**
     * A string over 512 characters throws during encoding; an empty list writes just the zero
     * count.
     */
    private static void write(RegistryFriendlyByteBuf buf, OpenRefundsPayload payload) {
        buf.writeVarInt(payload.refunds.size());
        for (String refund : payload.refunds) {
            buf.writeUtf(refund, 512);
        }
    }

    /**
     * A zero or negative count skips the loop and yields an empty list; the list is not presized,
     * unlike readItems in OpenAdminSettingsPayload.
     */
    private static OpenRefundsPayload read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> refunds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            refunds.add(buf.readUtf(512));
        }
        return new OpenRefundsPayload(refunds);
    }
}
