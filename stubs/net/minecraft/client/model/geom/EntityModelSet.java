// Stand-in for Minecraft's EntityModelSet: an empty placeholder.
package net.minecraft.client.model.geom;

public final class EntityModelSet {
}
