// Stand-in for Minecraft's MenuType: the chest layout the mod uses.
package net.minecraft.world.inventory;

public record MenuType<T extends AbstractContainerMenu>(int rows, int columns) {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(6, 9);
}
