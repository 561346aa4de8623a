// Stand-in for Minecraft's PlayerInfo: an online player as the client's tab list knows it.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;

public record PlayerInfo(GameProfile profile) {
    public GameProfile getProfile() {
        return profile;
    }

    public PlayerSkin getSkin() {
        return new PlayerSkin();
    }
}
