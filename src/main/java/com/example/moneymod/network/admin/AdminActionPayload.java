/*
 * Carries one admin command as an action string, a target item, a free-form value, a price and an
 * on/off flag, and encodes them through CODEC in a fixed field order that read must mirror
 * exactly.
 */
package com.example.moneymod.network.admin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AdminActionPayload(String action, String targetItem, String value, int price, boolean enabled) implements CustomPacketPayload {
    public static final Type<AdminActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "admin_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminActionPayload> CODEC = StreamCodec.of(AdminActionPayload::write, AdminActionPayload::read);

    @Override
    public Type<AdminActionPayload> type() { return TYPE; }

    /**
     * Strings longer than the given limits (32 for action, 128 for item and value) make the write
     * throw; the price is a variable-length int, so 100 takes one byte and 250 takes two.
     */
    private static void write(RegistryFriendlyByteBuf buf, AdminActionPayload payload) {
        buf.writeUtf(payload.action, 32);
        buf.writeUtf(payload.targetItem, 128);
        buf.writeUtf(payload.value, 128);
        buf.writeVarInt(payload.price);
        buf.writeBoolean(payload.enabled);
    }

    private static AdminActionPayload read(RegistryFriendlyByteBuf buf) {
        return new AdminActionPayload(
                buf.readUtf(32),
                buf.readUtf(128),
                buf.readUtf(128),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }
}
