/*
 * Creates the mod's gem item, its storage block and the block's item form, and registers all three
 * in the game's item and block registries. Every registration runs in a static field initializer,
 * so it happens once, when the class is first loaded. Calling register() forces that load and logs
 * the two ids; calling it again only logs again.
 */
package com.example.moneymod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The mod's own item and block, registered under the ids that EconomyManager's default sell prices
 * name.
 */
public final class ModContent {
    private static final Identifier VIOLET_SAPPHIRE_ID = Identifier.fromNamespaceAndPath(MoneyMod.MOD_ID, "violet_sapphire");
    private static final Identifier VIOLET_SAPPHIRE_BLOCK_ID = Identifier.fromNamespaceAndPath(MoneyMod.MOD_ID, "violet_sapphire_block");

    public static final Item VIOLET_SAPPHIRE = Registry.register(BuiltInRegistries.ITEM, VIOLET_SAPPHIRE_ID,
            new VioletSapphireItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, VIOLET_SAPPHIRE_ID))));

    /**
     * The block is registered before the block item below, because field initializers run in
     * textual order and the BlockItem initializer reads this field.
     */
    public static final Block VIOLET_SAPPHIRE_BLOCK = Registry.register(BuiltInRegistries.BLOCK, VIOLET_SAPPHIRE_BLOCK_ID,
            new VioletSapphireBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, VIOLET_SAPPHIRE_BLOCK_ID))));

    /**
     * Shares its id with the block, which works because items and blocks sit in separate
     * registries; its properties carry an item key built from that same id.
     */
    public static final Item VIOLET_SAPPHIRE_BLOCK_ITEM = Registry.register(BuiltInRegistries.ITEM, VIOLET_SAPPHIRE_BLOCK_ID,
            new BlockItem(VIOLET_SAPPHIRE_BLOCK, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, VIOLET_SAPPHIRE_BLOCK_ID))));

    private ModContent() {
    }

    /** Loading this class registers the item and the block. */
    public static void register() {
        MoneyMod.LOGGER.info("Registered {} and {}", VIOLET_SAPPHIRE_ID, VIOLET_SAPPHIRE_BLOCK_ID);
    }
}
