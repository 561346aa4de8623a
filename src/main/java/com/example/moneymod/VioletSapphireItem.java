/*
 * Declares an item type with no behaviour beyond Item's.
 */
package com.example.moneymod;

import net.minecraft.world.item.Item;

public class VioletSapphireItem extends Item {
    public VioletSapphireItem(Properties properties) {
        super(properties);
    }
}
