// Stand-in for Minecraft's BlockPos: a placeholder position (the stand-in has no world).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
}
