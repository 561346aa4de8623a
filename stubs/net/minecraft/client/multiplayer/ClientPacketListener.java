// Stand-in for Minecraft's client connection: the online players and commands sent to the server.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Rebuilt from the server's player list on each call; Minecraft fills it from tab list
     * packets.
     */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return player.level().getServer().getPlayerList().getPlayers().stream()
                .map(online -> new PlayerInfo(new GameProfile(online.getUUID(), online.getPlainTextName())))
                .toList();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return getOnlinePlayers().stream().filter(info -> info.getProfile().id().equals(id)).findFirst().orElse(null);
    }

    public void sendCommand(String command) {
        standin.Host.command(player, command);
    }
}
