/*
 * Sends a list of account name strings under the moneymod open_transfer_accounts id. The inline
 * CODEC writes a VarInt count and then each name with the default string length limit. The reader
 * reads the count first, then reads that many names into a new list that becomes the record's
 * accounts.
 */
package com.example.moneymod.network.transfer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenTransferAccountsPayload(List<String> accounts) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenTransferAccountsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_transfer_accounts"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTransferAccountsPayload> CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // The count must come before the names, because the reader has no other
                        // way to tell where the list ends; an empty list is just a single zero
                        // VarInt.
                        buf.writeVarInt(packet.accounts().size());
                        for (String account : packet.accounts()) {
                            buf.writeUtf(account);
                        }
                    },
                    buf -> {
                        List<String> accounts = new ArrayList<>();
                        int size = buf.readVarInt();
                        for (int i = 0; i < size; i++) {
                            accounts.add(buf.readUtf());
                        }
                        return new OpenTransferAccountsPayload(accounts);
                    }
            );

    @Override
    public CustomPacketPayload.Type<OpenTransferAccountsPayload> type() {
        return TYPE;
    }
}
