// Stand-in for Minecraft's PlayerSkin: an empty placeholder (nothing is rendered).
package net.minecraft.world.entity.player;

public final class PlayerSkin {
}
