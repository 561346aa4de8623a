/*
 * Describes a money transfer as a target player name, a target account name and a double amount.
 * The static helpers that CODEC wraps write and read these fields in that order, under the
 * moneymod transfer_money id.
 */
package com.example.moneymod.network.transfer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TransferMoneyPayload(String targetPlayer, String targetAccount, double amount) implements CustomPacketPayload {

    public static final Type<TransferMoneyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "transfer_money"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransferMoneyPayload> CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, TransferMoneyPayload pkt) {
        buf.writeUtf(pkt.targetPlayer());
        buf.writeUtf(pkt.targetAccount());
        // The amount travels as a raw 8-byte double, so a fractional value such as 12.5 arrives
        // exactly as sent, with no rounding or range check at this layer.
        buf.writeDouble(pkt.amount());
    }

    private static TransferMoneyPayload read(RegistryFriendlyByteBuf buf) {
        return new TransferMoneyPayload(buf.readUtf(), buf.readUtf(), buf.readDouble());
    }

    @Override
    public Type<TransferMoneyPayload> type() {
        return TYPE;
    }
}
