// Stand-in for Minecraft's SoundManager: an empty placeholder.
package net.minecraft.client.sounds;

public final class SoundManager {
}
