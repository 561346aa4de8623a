/*
 * Opens the shared shop layout in sell mode, listing sellItems under the sell keys. Its switch
 * action builds a BuyShopScreen from the same lists, balance, scale and flags, so both modes show
 * one snapshot of the shop.
 */
package com.example.moneymod.client.gui.shop;

import com.example.moneymod.network.shop.OpenShopPayload;

import java.util.List;

public class SellShopScreen extends ShopModeScreen {
    public SellShopScreen() {
        // An empty shop with zero balance, scale 0 and both modes enabled.
        this(List.of(), List.of(), 0L, 0, true, true);
    }

    public SellShopScreen(List<OpenShopPayload.ShopItem> buyItems, List<OpenShopPayload.ShopItem> sellItems, long balance, int shopGuiScale, boolean buyEnabled, boolean sellEnabled) {
        super(
                "gui.moneymod.sell",
                "gui.moneymod.sell_description",
                "gui.moneymod.no_sell_items",
                "gui.moneymod.buy",
                () -> new BuyShopScreen(buyItems, sellItems, balance, shopGuiScale, buyEnabled, sellEnabled),
                sellItems,
                buyItems,
                sellItems,
                false,
                buyEnabled,
                sellEnabled,
                buyEnabled,
                balance,
                shopGuiScale
        );
    }
}
