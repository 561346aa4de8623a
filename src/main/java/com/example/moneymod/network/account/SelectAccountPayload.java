/*
 * Carries a selected account index as a custom payload of type moneymod:select_account. The codec
 * writes it as a fixed four-byte int and reads it back the same way, with no range check.
 */
package com.example.moneymod.network.account;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SelectAccountPayload(int selectedIndex) implements CustomPacketPayload
{
    public static final Type<SelectAccountPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("moneymod", "select_account"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectAccountPayload> CODEC =
        StreamCodec.of(SelectAccountPayload::write, SelectAccountPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, SelectAccountPayload payload)
    {
        // This is a fixed int, whereas OpenAccountsPayload writes its selectedIndex as a VarInt;
        // each codec only has to match itself.
        buffer.writeInt(payload.selectedIndex());
    }

    private static SelectAccountPayload read(RegistryFriendlyByteBuf buffer)
    {
        return new SelectAccountPayload(buffer.readInt());
    }

    @Override
    public Type<SelectAccountPayload> type()
    {
        return TYPE;
    }
}
