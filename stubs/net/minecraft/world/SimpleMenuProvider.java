// Stand-in for Minecraft's SimpleMenuProvider: builds a menu under a title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public record SimpleMenuProvider(MenuConstructor constructor, Component title) {
    public Component getDisplayName() {
        return title;
    }
}
