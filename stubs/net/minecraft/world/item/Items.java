// Stand-in for Minecraft's Items: the vanilla items the mod names directly.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item EMERALD = get("emerald");
    public static final Item HOPPER = get("hopper");
    public static final Item BARRIER = get("barrier");
    /**
     * The game has no Dyed; it has fields such as GRAY_STAINED_GLASS_PANE.
     */
    public static final Dyed STAINED_GLASS_PANE = new Dyed("stained_glass_pane");

    private Items() {
    }

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
    }

    /** The dyed variants of one item. */
    public record Dyed(String path) {
        public Item gray() {
            return get("gray_" + path);
        }
    }
}
