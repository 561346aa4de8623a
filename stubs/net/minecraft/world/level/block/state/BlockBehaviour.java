// Stand-in for Minecraft's BlockBehaviour: block properties (nothing of a world is modelled).
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> key) {
            // Ignored here; the game's Properties keep the key.
            return this;
        }
    }
}
