// Stand-in for Fabric API's client networking. A client with the mod has the receivers registered here;
// a vanilla client has none. Sending goes through the codecs to the server, as the acting client's player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class ClientPlayNetworking {
    /**
     * One map serves every client in the process. canReceive uses each client's modded flag to
     * decide which clients have these receivers.
     */
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // The server's receiver runs before send returns, on the caller's thread, instead of going
        // over a connection as in Fabric.
        ServerPlayNetworking.receive(client.serverPlayer(), PayloadTypeRegistry.serverboundPlay().transmit(payload));
    }

    public static boolean canReceive(Minecraft client, CustomPacketPayload.Type<?> type) {
        return client != null && client.modded && RECEIVERS.containsKey(type.id());
    }

    /** A payload from the server reaches this client's receiver for its type, with the client acting. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(Minecraft client, T payload) {
        if (canReceive(client, payload.type())) {
            PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
            client.deliver(() -> handler.receive(payload, new Context(client, client.player)));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, Player player) {
    }
}
