/*
 * Requests the refunds list with an empty body: StreamCodec.unit writes no bytes and decodes every
 * packet of this TYPE to the shared INSTANCE, so there is no write or read method to keep in step.
 */
package com.example.moneymod.network.refund;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenRefundsRequestPayload() implements CustomPacketPayload {
    /**
     * Declared before CODEC so that it is already set when unit captures it during static
     * initialization.
     */
    public static final OpenRefundsRequestPayload INSTANCE = new OpenRefundsRequestPayload();
    public static final CustomPacketPayload.Type<OpenRefundsRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_refunds_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRefundsRequestPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<OpenRefundsRequestPayload> type() {
        return TYPE;
    }
}
