/*
 * Carries one account name as a custom payload of type moneymod:create_account. The codec writes
 * the name as a single UTF string, and read rebuilds the record from it.
 */
package com.example.moneymod.network.account;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CreateAccountPayload(String accountName) implements CustomPacketPayload
{
    public static final Type<CreateAccountPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "create_account"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateAccountPayload> CODEC = StreamCodec.of(CreateAccountPayload::write, CreateAccountPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, CreateAccountPayload payload)
    {
        // The plain writeUtf and readUtf overloads both use the buffer's default maximum length,
        // so the two sides agree on the limit.
        buffer.writeUtf(payload.accountName());
    }

    private static CreateAccountPayload read(RegistryFriendlyByteBuf buffer)
    {
        return new CreateAccountPayload(buffer.readUtf());
    }

    @Override
    public Type<CreateAccountPayload> type()
    {
        return TYPE;
    }
}
