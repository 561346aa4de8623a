/*
 * Registers client receivers for six server payloads, each of which opens or refreshes a screen.
 * Every handler passes its work to the client through execute, so reading and changing the current
 * screen happens as a queued client task. The money and transfer handlers first look at the
 * current screen and update it in place. The shop handler may refuse to open. The other two always
 * build a new screen from the payload.
 */
package com.example.moneymod.client;

import com.example.moneymod.OpenMoneyPayload;
import com.example.moneymod.client.gui.banking.AccountManagerScreen;
import com.example.moneymod.client.gui.banking.RefundsScreen;
import com.example.moneymod.client.gui.shop.ShopScreen;
import com.example.moneymod.network.account.OpenAccountsPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;
import com.example.moneymod.network.refund.OpenRefundsPayload;
import com.example.moneymod.network.shop.OpenShopPayload;
import com.example.moneymod.network.transfer.OpenTransferAccountsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MoneyModClient
        implements ClientModInitializer {

    @Override
    public void onInitializeClient() {

        // Both prints go to standard output when the client initialises, before any receiver is
        // registered.
        System.out.println("MONEYMOD CLIENT LOADED");

        System.out.println("REGISTERING MONEY RECEIVER");

        ClientPlayNetworking.registerGlobalReceiver(

                OpenMoneyPayload.TYPE,

                (payload, context) -> {
                    context.client().execute(() -> {
                                Minecraft mc = context.client();

                                Screen screen = mc.gui.screen();

                                // An open MoneyMenuScreen is refreshed with updateData instead of
                                // being replaced, so any state it keeps outside those fields
                                // survives. Otherwise a new one is opened. Both paths pass the
                                // same seven payload fields in the same order.
                                if (screen instanceof com.example.moneymod.client.gui.MoneyMenuScreen existingScreen) {
                                    existingScreen.updateData(
                                            payload.balance(),
                                            payload.accountName(),
                                            payload.transactionHistory(),
                                            payload.shopHistory(),
                                            payload.guiScale(),
                                            payload.noRefunds(),
                                            payload.noInvoices()
                                    );
                                } else {
                                    mc.setScreenAndShow(new com.example.moneymod.client.gui.MoneyMenuScreen(
                                            payload.balance(),
                                            payload.accountName(),
                                            payload.transactionHistory(),
                                            payload.shopHistory(),
                                            payload.guiScale(),
                                            payload.noRefunds(),
                                            payload.noInvoices()
                                    ));
                                }
                            }
                    );
                }
        );

        // A fresh account manager is built for every payload, with a null parent and the account
        // list and selected index taken straight from the payload.
        ClientPlayNetworking.registerGlobalReceiver(OpenAccountsPayload.TYPE, (payload, context) -> context.client().execute(() -> context.client().setScreenAndShow(new AccountManagerScreen(null, payload.accounts(), payload.selectedIndex()))));

        ClientPlayNetworking.registerGlobalReceiver(OpenRefundsPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            // The refunds are loaded with updateRefunds before the screen is shown, so the list is
            // already in place when it appears.
            var screen = new RefundsScreen(null);
            screen.updateRefunds(payload.refunds());
            context.client().setScreenAndShow(screen);
        }));

        ClientPlayNetworking.registerGlobalReceiver(OpenTransferAccountsPayload.TYPE, (payload, context) -> context.client().execute(() -> {
            Screen screen = context.client().gui.screen();
            // Account suggestions only reach a TransferMoneyScreen that is already open. If any
            // other screen, or none, is showing, the payload is dropped and nothing opens.
            if (screen instanceof com.example.moneymod.client.gui.banking.TransferMoneyScreen existingScreen) {
                existingScreen.updateAccountSuggestions(payload.accounts());
            }
        }));

        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.TYPE, (payload, context) ->

                context.client().execute(() -> {

                    // When the shop is disabled, no screen opens. The player gets a translated
                    // chat message instead, and only if a player object exists at that moment.
                    if (!payload.shopEnabled()) {

                        if (context.player() != null) {

                            context.player().sendSystemMessage(
                                    Component.translatable("message.moneymod.shop_disabled")
                            );
                        }

                        return;
                    }

                    context.client().setScreenAndShow(
                            new ShopScreen(payload)
                    );
                })
        );


        // The admin screen is built from the whole payload and replaces whatever is showing.
        ClientPlayNetworking.registerGlobalReceiver(
                OpenAdminSettingsPayload.TYPE,
                (payload, context) ->
                        context.client().execute(() ->
                                context.client().setScreenAndShow(
                                        new com.example.moneymod.client.gui.admin.AdminMainScreen(payload)
                                )
                        )
        );

    }

}
