// Stand-in for Minecraft's Player: name, a stable UUID derived from the name, an inventory (36 main slots,
// armour and offhand), the open menu, and a chat log that keeps every system message (the host prints it).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);
    public final List<String> chat = new ArrayList<>();
    /**
     * Only the 36 main and hotbar slots, from index 0; the game's InventoryMenu puts crafting and
     * armour slots first.
     */
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {
        {
            addStandardInventorySlots(inventory, 8, 84);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    };
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getPlainTextName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        standin.Host.print("[" + name + "] " + message.getString());
    }
}
