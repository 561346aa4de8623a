/*
 * Opens the shared shop layout in buy mode, listing buyItems under the buy keys. Its switch action
 * builds a SellShopScreen from the same lists, balance, scale and flags, so flipping between modes
 * keeps one snapshot of the shop.
 */
package com.example.moneymod.client.gui.shop;

import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.List;

public class BuyShopScreen extends ShopModeScreen {
    public BuyShopScreen() {
        // An empty shop with zero balance, scale 0 and both modes enabled.
        this(List.of(), List.of(), 0L, 0, true, true);
    }

    public BuyShopScreen(List<OpenShopPayload.ShopItem> buyItems, List<OpenShopPayload.ShopItem> sellItems, long balance, int shopGuiScale, boolean buyEnabled, boolean sellEnabled) {
        super(
                "gui.moneymod.buy",
                "gui.moneymod.buy_description",
                "gui.moneymod.no_buy_items",
                "gui.moneymod.sell",
                () -> new SellShopScreen(buyItems, sellItems, balance, shopGuiScale, buyEnabled, sellEnabled),
                buyItems,
                buyItems,
                sellItems,
                true,
                buyEnabled,
                sellEnabled,
                sellEnabled,
                balance,
                shopGuiScale
        );
    }
}
