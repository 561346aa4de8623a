/*
 * Carries edited banking settings: a currency symbol, three flags and six integer limits. write
 * and read handle them in the same order, a string of up to 32 characters, then the booleans, then
 * the VarInts, so changing a field's position in one method without the other shifts every later
 * value.
 */
package com.example.moneymod.network.admin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SaveBankingSettingsPayload(
        String currencySymbol,
        boolean noInvoices,
        boolean noRefunds,
        boolean transferConfirmation,
        int startBalance,
        int maxAccounts,
        int maxBalance,
        int minTransfer,
        int maxTransfer,
        int dailyLimit
) implements CustomPacketPayload {
    public static final Type<SaveBankingSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "save_banking_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveBankingSettingsPayload> CODEC = StreamCodec.of(SaveBankingSettingsPayload::write, SaveBankingSettingsPayload::read);

    @Override
    public Type<SaveBankingSettingsPayload> type() { return TYPE; }

    /**
     * VarInt sizes grow with magnitude: a start balance of 1000 takes two bytes, 1,000,000 takes
     * three, and any negative limit takes five.
     */
    private static void write(RegistryFriendlyByteBuf buf, SaveBankingSettingsPayload payload) {
        buf.writeUtf(payload.currencySymbol, 32);
        buf.writeBoolean(payload.noInvoices);
        buf.writeBoolean(payload.noRefunds);
        buf.writeBoolean(payload.transferConfirmation);
        buf.writeVarInt(payload.startBalance);
        buf.writeVarInt(payload.maxAccounts);
        buf.writeVarInt(payload.maxBalance);
        buf.writeVarInt(payload.minTransfer);
        buf.writeVarInt(payload.maxTransfer);
        buf.writeVarInt(payload.dailyLimit);
    }

    /**
     * No range checks happen here; a minimum transfer above the maximum, or a negative balance,
     * decodes unchanged.
     */
    private static SaveBankingSettingsPayload read(RegistryFriendlyByteBuf buf) {
        return new SaveBankingSettingsPayload(
                buf.readUtf(32),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt()
        );
    }
}
