/*
 * Signals a request for the admin settings with no data of its own: write emits nothing and read
 * returns the shared INSTANCE, so the packet body is empty and only TYPE identifies it.
 */
package com.example.moneymod.network.admin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenAdminSettingsRequestPayload() implements CustomPacketPayload {
    /**
     * All instances of this field-less record are equal, so reusing one instance on decode avoids
     * allocation without changing behavior.
     */
    public static final OpenAdminSettingsRequestPayload INSTANCE = new OpenAdminSettingsRequestPayload();
    public static final Type<OpenAdminSettingsRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("moneymod", "open_admin_settings_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminSettingsRequestPayload> CODEC = StreamCodec.of(OpenAdminSettingsRequestPayload::write, OpenAdminSettingsRequestPayload::read);

    @Override
    public Type<OpenAdminSettingsRequestPayload> type() { return TYPE; }

    private static void write(RegistryFriendlyByteBuf buf, OpenAdminSettingsRequestPayload payload) {
    }

    private static OpenAdminSettingsRequestPayload read(RegistryFriendlyByteBuf buf) {
        return INSTANCE;
    }
}
