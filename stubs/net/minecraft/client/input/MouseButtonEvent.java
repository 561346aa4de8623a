// Stand-in for Minecraft's MouseButtonEvent: where the pointer is and which button (0 = left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
