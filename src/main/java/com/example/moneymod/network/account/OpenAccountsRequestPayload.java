/*
 * Carries no data: a custom payload of type moneymod:open_accounts_request whose presence alone is
 * the message.
 */
package com.example.moneymod.network.account;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenAccountsRequestPayload() implements CustomPacketPayload
{
    /**
     * This must be declared before CODEC. Static fields initialise in order, so otherwise unit
     * would receive null.
     */
    public static final OpenAccountsRequestPayload INSTANCE = new OpenAccountsRequestPayload();
    public static final Type<OpenAccountsRequestPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_accounts_request"));
    /**
     * The unit codec writes no bytes and decodes every message to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAccountsRequestPayload> CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<OpenAccountsRequestPayload> type()
    {
        return TYPE;
    }
}
