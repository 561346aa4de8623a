// Stand-in for Minecraft's NarrationElementOutput: a placeholder (nothing is narrated).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
