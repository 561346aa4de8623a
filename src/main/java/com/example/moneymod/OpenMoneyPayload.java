/*
 * Carries a money-screen snapshot over the network: a balance, an account name, two lists of
 * history lines, a GUI scale and two on/off flags. The codec writes the fields in one fixed order,
 * and the reader reads them back in that same order, so the two lambdas must always change
 * together. Each list goes out as a VarInt count followed by that many UTF strings.
 */
package com.example.moneymod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenMoneyPayload(long balance, String accountName, List<String> transactionHistory, List<String> shopHistory, int guiScale, boolean noRefunds, boolean noInvoices) implements CustomPacketPayload {
    /**
     * Network id moneymod:open_money; type() returns it so the payload is paired with this codec.
     */
    public static final CustomPacketPayload.Type<OpenMoneyPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_money"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMoneyPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarLong(payload.balance());
                buf.writeUtf(payload.accountName());
                // The count must come before the strings so the reader knows how many to read; a
                // two-line history is written as 2, then two strings.
                buf.writeVarInt(payload.transactionHistory().size());
                for (String s : payload.transactionHistory()) buf.writeUtf(s);
                buf.writeVarInt(payload.shopHistory().size());
                for (String s : payload.shopHistory()) buf.writeUtf(s);
                buf.writeVarInt(payload.guiScale());
                buf.writeBoolean(payload.noRefunds());
                buf.writeBoolean(payload.noInvoices());
            },
            buf -> {
                long balance = buf.readVarLong();
                String accountName = buf.readUtf();
                // Both lists are rebuilt as fresh ArrayLists, so a decoded payload holds mutable
                // lists.
                java.util.List<String> transactionHistory = new ArrayList<>();
                int txSize = buf.readVarInt();
                for (int i = 0; i < txSize; i++) {
                    transactionHistory.add(buf.readUtf());
                }
                java.util.List<String> shopHistory = new ArrayList<>();
                int shopSize = buf.readVarInt();
                for (int i = 0; i < shopSize; i++) {
                    shopHistory.add(buf.readUtf());
                }
                int guiScale = buf.readVarInt();
                boolean noRefunds = buf.readBoolean();
                boolean noInvoices = buf.readBoolean();
                return new OpenMoneyPayload(balance, accountName, transactionHistory, shopHistory, guiScale, noRefunds, noInvoices);
            }
    );

    @Override
    public CustomPacketPayload.Type<OpenMoneyPayload> type() {
        return TYPE;
    }
}
