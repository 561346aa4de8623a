/*
 * Carries a single player name string under the moneymod transfer_accounts_request id. The codec
 * writes and reads it with the default string length limit, so the whole payload is that one
 * length-prefixed string.
 */
package com.example.moneymod.network.transfer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TransferAccountsRequestPayload(String playerName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransferAccountsRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "transfer_accounts_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransferAccountsRequestPayload> CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeUtf(packet.playerName()),
                    buf -> new TransferAccountsRequestPayload(buf.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<TransferAccountsRequestPayload> type() {
        return TYPE;
    }
}
