/*
 * Declares a block type that adds no behaviour of its own and passes its properties straight to
 * Block.
 */
package com.example.moneymod;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class VioletSapphireBlock extends Block {

    public VioletSapphireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
