/*
 * Runs the shop as a 9x6 chest menu on the server, unless the player's client can receive
 * OpenShopPayload; that client gets a snapshot of balance, settings and item lists instead. The
 * menu keeps a 54-slot container of display stacks. refresh() rebuilds it from EconomyManager
 * whenever the mode changes, with gray panes as filler and two mode buttons. Clicks in the shop
 * area never move items. handleShopClick turns them into mode switches, a confirmation step, or a
 * one-item buy or sell, and per-menu fields hold the pending confirmation.
 */
package com.example.moneymod;

import com.example.moneymod.economy.EconomyManager;
import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class ShopMenu extends AbstractContainerMenu {
    /**
     * Covers menu slots 0 to 53. The player inventory slots are added afterwards and so start at
     * 54, which clicked() relies on to tell shop clicks from inventory clicks.
     */
    private static final int SHOP_SIZE = 54;
    /**
     * Both button indexes are reserved: addShopItems steps over them, and handleShopClick checks
     * them before treating a click as an item.
     */
    public static final int BUY_BUTTON_SLOT = 30;
    public static final int SELL_BUTTON_SLOT = 31;
    
    private final SimpleContainer shopContainer;
    private final ServerPlayer player;
    private boolean buyMode = true;
    /**
     * Item key waiting for a second click, or null when nothing is pending. pendingConfirmBuy
     * records the mode of that first click, so a confirmation needs the same item in the same
     * mode.
     */
    private String pendingConfirmItemKey = null;
    private boolean pendingConfirmBuy = true;
    
    public static void open(ServerPlayer player) {
        if (!EconomyManager.getSettings().shopEnabled) {
            player.sendSystemMessage(Component.translatable("message.moneymod.shop_disabled").withStyle(ChatFormatting.RED));
            return;
        }
        // If the client can take the payload, it gets balance, GUI scale, flags and both item
        // lists, and the method returns without opening a server container.
        if (ServerPlayNetworking.canSend(player, OpenShopPayload.TYPE)) {
            ServerPlayNetworking.send(player, new OpenShopPayload(
                    EconomyManager.getBalance(player),
                    EconomyManager.getSettings().shopGuiScale,
                    EconomyManager.getSettings().shopEnabled,
                    EconomyManager.getSettings().buyEnabled,
                    EconomyManager.getSettings().sellEnabled,
                    EconomyManager.getSettings().buyConfirmation,
                    EconomyManager.getSettings().sellConfirmation,
                    EconomyManager.getBuyShopPayloadItems(),
                    EconomyManager.getSellShopPayloadItems()
            ));
            return;
        }
        // Fallback for clients that cannot take the payload: a vanilla menu whose factory builds a
        // new ShopMenu each time it is opened.
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
            (id, inv, menuPlayer) -> new ShopMenu(id, inv),
            Component.translatable("gui.moneymod.shop")
        ));
    }

    public ShopMenu(int containerId, Inventory playerInventory) {
        super(MenuType.GENERIC_9x6, containerId);
        this.player = (ServerPlayer) playerInventory.player;
        this.shopContainer = new SimpleContainer(SHOP_SIZE);
        checkContainerSize(shopContainer, SHOP_SIZE);
        shopContainer.startOpen(playerInventory.player);
        
        // Add shop slots (6 rows x 9 columns)
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Index and pixel position follow the grid: row 3, col 3 gives index 30 at x = 8 +
                // 54 = 62, y = 18 + 54 = 72.
                int slotIndex = col + row * 9;
                this.addSlot(new ShopSlot(shopContainer, slotIndex, 8 + col * 18, 18 + row * 18));
            }
        }
        
        // Add player inventory
        addStandardInventorySlots(playerInventory, 8, 140);
        
        refresh();
    }
    
    /**
     * Overloads addSlot for the ShopSlot record, unpacking it into a plain vanilla Slot over the
     * same container, index and position.
     */
    private void addSlot(ShopSlot slot) {
        super.addSlot(new net.minecraft.world.inventory.Slot(slot.container(), slot.slot(), slot.x(), slot.y()));
    }
    
    private void refresh() {
        // With both modes off, only panes are shown, because addModeButtons puts filler in both
        // button slots; any pending confirmation is dropped too.
        if (!EconomyManager.getSettings().buyEnabled && !EconomyManager.getSettings().sellEnabled) {
            clearPendingConfirmation();
            shopContainer.clearContent();
            addBackground();
            addModeButtons();
            shopContainer.setChanged();
            broadcastChanges();
            return;
        }

        // If the current mode is disabled, this switches to the other one. The early return above
        // leaves at least one mode enabled, so the second check cannot undo the first.
        if (buyMode && !EconomyManager.getSettings().buyEnabled) {
            buyMode = false;
        }
        if (!buyMode && !EconomyManager.getSettings().sellEnabled) {
            buyMode = true;
        }

        // Order matters: clear, then panes, then buttons, then items, so each later step
        // overwrites filler. setChanged and broadcastChanges then push the new contents to the
        // client.
        shopContainer.clearContent();
        addBackground();
        addModeButtons();
        addShopItems();
        shopContainer.setChanged();
        broadcastChanges();
    }

    private void clearPendingConfirmation() {
        pendingConfirmItemKey = null;
    }

    private boolean isPendingConfirmation(String itemKey, boolean isBuy) {
        // Calling itemKey.equals(pending) means a null pending key never matches any item.
        return itemKey.equals(pendingConfirmItemKey) && pendingConfirmBuy == isBuy;
    }
    
    private void addBackground() {
        // Fill with glass panes as background
        for (int i = 0; i < SHOP_SIZE; i++) {
            shopContainer.setItem(i, createFiller());
        }
    }
    
    private void addModeButtons() {
        // Buy button (slot 30 = row 3, col 3, zero-based)
        if (EconomyManager.getSettings().buyEnabled) {
            ItemStack buyStack = createModeButton(Items.EMERALD, "gui.moneymod.buy", ChatFormatting.GREEN);
            shopContainer.setItem(BUY_BUTTON_SLOT, buyStack);
        } else {
            shopContainer.setItem(BUY_BUTTON_SLOT, createFiller());
        }
        
        // Sell button (slot 31 = row 3, col 4, zero-based)
        if (EconomyManager.getSettings().sellEnabled) {
            ItemStack sellStack = createModeButton(Items.HOPPER, "gui.moneymod.sell", ChatFormatting.RED);
            shopContainer.setItem(SELL_BUTTON_SLOT, sellStack);
        } else {
            shopContainer.setItem(SELL_BUTTON_SLOT, createFiller());
        }
    }
    
    private void addShopItems() {
        int slot = 0;
        var itemKeys = buyMode
            ? EconomyManager.getBuyItemKeys()
            : EconomyManager.getSellItemKeys();
        
        for (String itemKey : itemKeys) {
            // Skip buttons slots
            while (slot == BUY_BUTTON_SLOT || slot == SELL_BUTTON_SLOT) slot++;
            
            if (slot >= SHOP_SIZE) break;
            
            Item item = buyMode ? EconomyManager.findBuyItem(itemKey) : EconomyManager.findSellItem(itemKey);
            int price = buyMode ? EconomyManager.getBuyPrice(itemKey) : EconomyManager.getSellPrice(itemKey);

            // Keys that resolve to air take no slot, so the next item fills the same index.
            if (item != Items.AIR) {
                ItemStack displayStack = new ItemStack(item);
                // The display name is the translated item key, and the lore shows the price
                // through formatMoney. The stack is only a picture; clicks never hand it to the
                // player.
                displayStack.set(DataComponents.CUSTOM_NAME, Component.translatable(itemKey));
                displayStack.set(DataComponents.LORE, new ItemLore(List.of(
                        Component.translatable("shop.moneymod.price", EconomyManager.formatMoney(price)).withStyle(ChatFormatting.GOLD)
                )));
                shopContainer.setItem(slot, displayStack);
                slot++;
            }
        }
    }
    
    private ItemStack createModeButton(Item item, String nameKey, ChatFormatting color) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(nameKey).withStyle(color));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
            Component.translatable("tooltip.moneymod.buy_section").withStyle(ChatFormatting.GRAY)
        )));
        return stack;
    }
    
    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.STAINED_GLASS_PANE.gray());
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        return stack;
    }
    
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click returns an empty stack, so nothing moves between the shop and the inventory
        // that way.
        return ItemStack.EMPTY;
    }
    
    @Override
    public void clicked(int slotIndex, int button, ContainerInput containerInput, Player player) {
        // Block clicking in shop area (slots 0-53)
        if (slotIndex >= 0 && slotIndex < SHOP_SIZE) {
            if (isActionClick(containerInput)) {
                handleShopClick(slotIndex);
            }
            return; // Block all clicks in shop slots
        }
        // Allow player inventory clicks normally
        super.clicked(slotIndex, button, containerInput, player);
    }

    private record ShopSlot(SimpleContainer container, int slot, int x, int y) {
    }
    
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    private boolean isActionClick(ContainerInput containerInput) {
        return true;
    }

    private void handleShopClick(int slotIndex) {
        // Button clicks are checked before stock. A disabled mode leaves buyMode unchanged and
        // only sends a message.
        if (slotIndex == BUY_BUTTON_SLOT) {
            if (!EconomyManager.getSettings().buyEnabled) {
                player.sendSystemMessage(Component.translatable("message.moneymod.buy_disabled").withStyle(ChatFormatting.RED));
                return;
            }
            buyMode = true;
            clearPendingConfirmation();
            refresh();
            player.sendSystemMessage(Component.translatable("message.moneymod.buy_mode").withStyle(ChatFormatting.GREEN));
            return;
        }

        if (slotIndex == SELL_BUTTON_SLOT) {
            if (!EconomyManager.getSettings().sellEnabled) {
                player.sendSystemMessage(Component.translatable("message.moneymod.sell_disabled").withStyle(ChatFormatting.RED));
                return;
            }
            buyMode = false;
            clearPendingConfirmation();
            refresh();
            player.sendSystemMessage(Component.translatable("message.moneymod.sell_mode").withStyle(ChatFormatting.RED));
            return;
        }

        ItemStack clickedStack = shopContainer.getItem(slotIndex);
        // The background panes, named " ", sell nothing.
        if (clickedStack.isEmpty() || clickedStack.getHoverName().getString().equals(" ")) {
            return;
        }

        Item item = clickedStack.getItem();
        // The key is rebuilt from the clicked item's registry id, for example minecraft:diamond.
        // It is not kept from the key addShopItems used to place the stack.
        String itemKey = BuiltInRegistries.ITEM.getKey(item).toString();
        boolean isBuy = buyMode;
        if (isBuy && !EconomyManager.getSettings().buyEnabled) {
            player.sendSystemMessage(Component.translatable("message.moneymod.buy_disabled").withStyle(ChatFormatting.RED));
            return;
        }
        if (!isBuy && !EconomyManager.getSettings().sellEnabled) {
            player.sendSystemMessage(Component.translatable("message.moneymod.sell_disabled").withStyle(ChatFormatting.RED));
            return;
        }

        boolean needsConfirmation = isBuy
                ? EconomyManager.getSettings().buyConfirmation
                : EconomyManager.getSettings().sellConfirmation;
        // The first click on an item records it and asks for confirmation. A second click on the
        // same item in the same mode falls through and trades. Clicking a different item replaces
        // the pending one.
        if (needsConfirmation && !isPendingConfirmation(itemKey, isBuy)) {
            pendingConfirmItemKey = itemKey;
            pendingConfirmBuy = isBuy;
            player.sendSystemMessage(Component.translatable(
                    isBuy ? "message.moneymod.buy_confirm" : "message.moneymod.sell_confirm",
                    clickedStack.getHoverName()
            ).withStyle(ChatFormatting.YELLOW));
            return;
        }

        // The pending key is cleared before trading, so with confirmation on, each further trade
        // of the same item again needs two clicks.
        clearPendingConfirmation();
        if (isBuy) {
            // Each trade moves one item, and the success message is sent only when EconomyManager
            // reports success.
            if (EconomyManager.buyItem(player, itemKey, 1)) {
                player.sendSystemMessage(Component.translatable("message.moneymod.buy_success", clickedStack.getHoverName()).withStyle(ChatFormatting.GREEN));
            }
        } else {
            if (EconomyManager.sellItem(player, itemKey, 1)) {
                player.sendSystemMessage(Component.translatable("message.moneymod.sell_success", clickedStack.getHoverName()).withStyle(ChatFormatting.GREEN));
            }
        }
    }
}
