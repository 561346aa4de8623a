// Stand-in for Minecraft's BuiltInRegistries: the item registry holds minecraft:air and the vanilla
// items listed in standin/items.txt (one id a line), plus what the mod registers.
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "air"));
    /**
     * Starts empty with no default here; Minecraft's block registry holds every block and defaults
     * to air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(null);

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BuiltInRegistries.class.getResourceAsStream("/standin/items.txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isBlank()) {
                    Registry.register(ITEM, Identifier.fromNamespaceAndPath("minecraft", line.trim()), new Item(new Item.Properties()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {
    }
}
