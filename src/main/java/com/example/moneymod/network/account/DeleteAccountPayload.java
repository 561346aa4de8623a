/*
 * Carries one account index as a custom payload of type moneymod:delete_account. The codec writes
 * the index as a fixed four-byte int and reads it back the same way.
 */
package com.example.moneymod.network.account;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DeleteAccountPayload(int accountIndex) implements CustomPacketPayload
{
    public static final Type<DeleteAccountPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("moneymod", "delete_account"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteAccountPayload> CODEC =
        StreamCodec.of(DeleteAccountPayload::write, DeleteAccountPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, DeleteAccountPayload payload)
    {
        // Nothing here checks that the index is in range; any int, including a negative one, goes
        // out unchanged.
        buffer.writeInt(payload.accountIndex());
    }

    private static DeleteAccountPayload read(RegistryFriendlyByteBuf buffer)
    {
        // This must stay readInt to match writeInt; a VarInt read would take the wrong bytes.
        return new DeleteAccountPayload(buffer.readInt());
    }

    @Override
    public Type<DeleteAccountPayload> type()
    {
        return TYPE;
    }
}
