/*
 * Carries an account index and a new name as a custom payload of type moneymod:rename_account. The
 * codec writes the index as a fixed int, followed by the name as a UTF string with the default
 * length limit.
 */
package com.example.moneymod.network.account;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RenameAccountPayload(int accountIndex, String newName) implements CustomPacketPayload
{
    public static final Type<RenameAccountPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("moneymod", "rename_account"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RenameAccountPayload> CODEC =
        StreamCodec.of(RenameAccountPayload::write, RenameAccountPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, RenameAccountPayload payload)
    {
        buffer.writeInt(payload.accountIndex());
        // The name is written after the index, and read must take them in that same order.
        buffer.writeUtf(payload.newName());
    }

    private static RenameAccountPayload read(RegistryFriendlyByteBuf buffer)
    {
        // Java evaluates arguments from left to right, so readInt runs before readUtf, which
        // matches the write order.
        return new RenameAccountPayload(buffer.readInt(), buffer.readUtf());
    }

    @Override
    public Type<RenameAccountPayload> type()
    {
        return TYPE;
    }
}
