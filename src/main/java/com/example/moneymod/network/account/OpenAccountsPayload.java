/*
 * Sends a list of accounts, each a name and a balance, together with the index of the selected
 * one. The wire format is a VarInt count, then each entry's name (at most 64 characters) and its
 * balance as a VarLong, and then the selected index as a VarInt.
 */
package com.example.moneymod.network.account;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenAccountsPayload(List<AccountEntry> accounts, int selectedIndex) implements CustomPacketPayload
{
    public static final Type<OpenAccountsPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_accounts"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAccountsPayload> CODEC =
        StreamCodec.of(OpenAccountsPayload::write, OpenAccountsPayload::read);

    @Override
    public Type<OpenAccountsPayload> type()
    {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buffer, OpenAccountsPayload payload)
    {
        // The count goes first so that read knows how many entries follow.
        buffer.writeVarInt(payload.accounts.size());

        for (AccountEntry account : payload.accounts)
        {
            // Names are capped at 64 characters when written and when read, so a longer name fails
            // to encode.
            buffer.writeUtf(account.name(), 64);
            buffer.writeVarLong(account.balance());
        }

        buffer.writeVarInt(payload.selectedIndex);
    }

    private static OpenAccountsPayload read(RegistryFriendlyByteBuf buffer)
    {
        // The entries are read in the order written, and the selected index is read only after all
        // of them.
        int size = buffer.readVarInt();
        List<AccountEntry> accounts = new ArrayList<>();

        for (int index = 0; index < size; index++)
        {
            accounts.add(new AccountEntry(buffer.readUtf(64), buffer.readVarLong()));
        }

        // Here the index is a VarInt, unlike SelectAccountPayload, which uses a fixed int.
        int selectedIndex = buffer.readVarInt();

        return new OpenAccountsPayload(accounts, selectedIndex);
    }

    /**
     * One account as it is sent: its display name and its balance as a long.
     */
    public record AccountEntry(String name, long balance)
    {
    }
}
