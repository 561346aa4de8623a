// Stand-in for Minecraft's SoundEvent: an empty placeholder.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
