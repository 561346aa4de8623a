/*
 * Server-side entry point of the mod. At startup it registers every client-bound and server-bound
 * payload type. It then installs one receiver per server-bound payload, which queues its work on
 * the server and hands it to EconomyManager, usually answering with a fresh screen payload. Refund
 * requests live in the shared pendingRefunds map, keyed by the UUID of the player asked to pay.
 * The requester's own history entry carries the status suffix PENDING, DECLINED or REFUNDED, and
 * accept and decline find the requester by that suffix. A separate in-memory ledger (kontostand
 * plus a capped transaction list) and German-locale money formatting are kept as static helpers.
 */
package com.example.moneymod;

import com.example.moneymod.economy.EconomyManager;
import com.example.moneymod.network.account.CreateAccountPayload;
import com.example.moneymod.network.account.DeleteAccountPayload;
import com.example.moneymod.network.account.OpenAccountsPayload;
import com.example.moneymod.network.account.OpenAccountsRequestPayload;
import com.example.moneymod.network.account.RenameAccountPayload;
import com.example.moneymod.network.account.SelectAccountPayload;
import com.example.moneymod.network.admin.AdminActionPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsRequestPayload;
import com.example.moneymod.network.admin.SaveBankingSettingsPayload;
import com.example.moneymod.network.refund.AcceptRefundPayload;
import com.example.moneymod.network.refund.DeclineRefundPayload;
import com.example.moneymod.network.refund.OpenRefundsPayload;
import com.example.moneymod.network.refund.OpenRefundsRequestPayload;
import com.example.moneymod.network.refund.RefundRequestPayload;
import com.example.moneymod.network.shop.BuySellPayload;
import com.example.moneymod.network.shop.OpenShopPayload;
import com.example.moneymod.network.transfer.OpenTransferAccountsPayload;
import com.example.moneymod.network.transfer.TransferAccountsRequestPayload;
import com.example.moneymod.network.transfer.TransferMoneyPayload;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoneyMod implements ModInitializer {
	public static final String MOD_ID = "moneymod";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Two-digit day and month and a four-digit year, separated by dots, used for every Transaction
	 * date in the ledger.
	 */
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/**
	 * Cap for TRANSACTIONS; addTransaction drops entries beyond this count from the old end.
	 */
	private static final int MAX_TRANSACTIONS = 12;
	/**
	 * Newest first: addTransaction inserts at index 0, so index 0 always holds the latest entry.
	 */
	private static final List<Transaction> TRANSACTIONS = new ArrayList<>();

	/**
	 * Open refund requests keyed by the UUID of the player asked to pay back; each value holds
	 * requesters' raw history entries exactly as sent in RefundRequestPayload. An entry leaves the
	 * list when it is declined, or when it is accepted after a transfer that succeeded.
	 */
	public static final Map<java.util.UUID, List<String>> pendingRefunds = new HashMap<>();

	/**
	 * Balance of the standalone ledger, starting at 1000.0; in this class only sendMoney and
	 * receiveMoney change it.
	 */
	public static double kontostand = 1000.0;

	/**
	 * REQUEST rows record the unchanged kontostand as their balanceAfter.
	 */
	public enum TransactionType {
		INCOME,
		OUTCOME,
		REQUEST
	}

	/**
	 * One ledger row; balanceAfter is kontostand right after the change, e.g. a 250.0 send from
	 * 1000.0 records 750.0.
	 */
	public record Transaction(TransactionType type, String date, String playerName, double amount, double balanceAfter) {
		public String amountText() {
			// Only OUTCOME gets a minus sign; INCOME and REQUEST both show a plus.
			String prefix = type == TransactionType.OUTCOME ? "-" : "+";
			return prefix + MoneyMod.formatMoneyWithCurrency(amount);
		}

		public String balanceText() {
			return MoneyMod.formatMoneyWithCurrency(balanceAfter);
		}
	}

	@Override
	public void onInitialize() {
        // Payload types must be registered for their direction before any send or receiver uses
        // them; the client-bound ones carry the screens the server opens on the client.
        PayloadTypeRegistry.clientboundPlay().register(OpenMoneyPayload.TYPE, OpenMoneyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenShopPayload.TYPE, OpenShopPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenAccountsPayload.TYPE, OpenAccountsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenRefundsPayload.TYPE, OpenRefundsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenTransferAccountsPayload.TYPE, OpenTransferAccountsPayload.CODEC);

        // Server-bound types are the requests and actions sent by client screens; each one gets a
        // receiver further down.
        PayloadTypeRegistry.serverboundPlay().register(TransferAccountsRequestPayload.TYPE, TransferAccountsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenAccountsRequestPayload.TYPE, OpenAccountsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BuySellPayload.TYPE, BuySellPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CreateAccountPayload.TYPE, CreateAccountPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SelectAccountPayload.TYPE, SelectAccountPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteAccountPayload.TYPE, DeleteAccountPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RenameAccountPayload.TYPE, RenameAccountPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenMoneyRequestPayload.TYPE, OpenMoneyRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenAdminSettingsRequestPayload.TYPE, OpenAdminSettingsRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenAdminSettingsPayload.TYPE, OpenAdminSettingsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AdminActionPayload.TYPE, AdminActionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SaveBankingSettingsPayload.TYPE, SaveBankingSettingsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TransferMoneyPayload.TYPE, TransferMoneyPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RefundRequestPayload.TYPE, RefundRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenRefundsRequestPayload.TYPE, OpenRefundsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AcceptRefundPayload.TYPE, AcceptRefundPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeclineRefundPayload.TYPE, DeclineRefundPayload.CODEC);

        ModContent.register();

        // Loading waits for the started server, so settings, data and prices are read once per
        // server start rather than at mod load.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            EconomyManager.loadSettings();
            EconomyManager.loadData();
            EconomyManager.loadPrices();
        });
        EconomyManager.registerEvents();

		// Each receiver queues its work with server().execute, so economy state changes run as
		// server tasks.
		ServerPlayNetworking.registerGlobalReceiver(BuySellPayload.TYPE, (payload, context) -> {
			context.server().execute(() -> {
				if (payload.buyMode()) {
					EconomyManager.buyItem(context.player(), payload.itemId(), payload.amount());
				} else {
					EconomyManager.sellItem(context.player(), payload.itemId(), payload.amount());
				}
				// The shop is reopened after every buy or sell attempt, whether or not
				// EconomyManager accepted it, so the client screen is rebuilt.
				ShopMenu.open(context.player());
			});
		});
        ServerPlayNetworking.registerGlobalReceiver(TransferAccountsRequestPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                List<String> accountNames = new java.util.ArrayList<>();
                // Lookup is by exact online name; an offline or unknown name yields an empty list,
                // which the client still receives.
                ServerPlayer targetPlayer = context.server().getPlayerList().getPlayerByName(payload.playerName());
                if (targetPlayer != null) {
                    for (com.example.moneymod.account.BankAccount account : EconomyManager.getAccounts(targetPlayer)) {
                        accountNames.add(account.getName());
                    }
                }
                ServerPlayNetworking.send(context.player(), new OpenTransferAccountsPayload(accountNames));
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(TransferMoneyPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                // The transfer result is not checked; the OpenMoneyPayload below is sent either
                // way to refresh the sender's money screen.
                EconomyManager.transferMoney(
                        context.player(),
                        payload.targetPlayer(),
                        payload.targetAccount(),
                        payload.amount()
                );
                ServerPlayNetworking.send(
                        context.player(),
                        new OpenMoneyPayload(
                                EconomyManager.getBalance(context.player()),
                                EconomyManager.getActiveAccountName(context.player()),
                                EconomyManager.getTransactionHistory(context.player()),
                                EconomyManager.getShopHistory(context.player()),
                                EconomyManager.getSettings().guiScale,
                                EconomyManager.getSettings().noRefunds,
                                EconomyManager.getSettings().noInvoices
                        )
                );
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(
                OpenAdminSettingsRequestPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {

                        // ✅ Kein OP-Check: jeder Spieler darf die Einstellungen sehen

                        net.minecraft.server.level.ServerPlayer player = context.player();

                        if (player != null) {
                            EconomyManager.sendAdminSettings(player);
                        }

                    });

                }
        );
        ServerPlayNetworking.registerGlobalReceiver(
                AdminActionPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {

                        net.minecraft.server.level.ServerPlayer player = context.player();

                        if (player == null) {
                            return;
                        }

                        // setGuiScale is handled for every player; all other admin actions need
                        // the admin permission level.
                        if ("setGuiScale".equals(payload.action())) {
                            EconomyManager.handleAdminAction(player, payload);
                            return;
                        }

                        // A player who fails the LEVEL_ADMINS check only gets a red translated
                        // error, and EconomyManager is not called.
                        if (net.minecraft.commands.Commands.LEVEL_ADMINS.check(player.permissions())) {
                            EconomyManager.handleAdminAction(player, payload);

                        } else {
                            player.sendSystemMessage(
                                    net.minecraft.network.chat.Component.translatable("error.moneymod.no_permission")
                                            .withStyle(net.minecraft.ChatFormatting.RED)
                            );
                        }

                    });

                }
        );
        ServerPlayNetworking.registerGlobalReceiver(
                SaveBankingSettingsPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {

                        // The payload is forwarded as is, together with the sending player.
                        EconomyManager.handleSaveBankingSettings(
                                context.player(),
                                payload
                        );

                    });

                }
        );
        ServerPlayNetworking.registerGlobalReceiver(
                RefundRequestPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {

                        // 🔥 TransactionId = der eigene Verlaufseintrag des Anfragenden:
                        // targetUuid;targetName;targetAccount;requesterAccount;-amount;date;time;balance
                        // ✅ Nur ein eigener, ausgehender Eintrag ohne Status kann angefragt werden
                        if (!EconomyManager.getTransactionHistory(context.player()).contains(payload.transactionId())
                                || !payload.transactionId().split(";")[4].startsWith("-")) {
                            // The id must exactly match one of the requester's own history
                            // entries, and its field 4 must be negative; otherwise the request is
                            // dropped without a message. split runs only after contains succeeds,
                            // so it only ever splits a stored entry.
                            return;
                        }
                        // Example: an entry someUuid;Bob;Main;Savings;-50;… passes both checks,
                        // giving target name Bob and amount string -50.
                        String[] parts = payload.transactionId().split(";");

                        // Field 1 names the player who received the original payment and is now
                        // asked to pay it back.
                        String targetPlayerName = parts[1];
                        String amountString = parts[4];

                        // ✅ Sender ermitteln
                        net.minecraft.server.level.ServerPlayer senderPlayer = context.player();
                        String senderName = senderPlayer.getName().getString();

                        // ✅ Empfänger finden
                        net.minecraft.server.level.ServerPlayer target = context
                                .server()
                                .getPlayerList()
                                .getPlayerByName(targetPlayerName);

                        // An offline target ends the request before anything is stored, so the
                        // requester's entry keeps no status and can be requested again later.
                        if (target == null) {
                            LOGGER.warn("REFUND PLAYER OFFLINE");
                            return;
                        }

                        LOGGER.info("REFUND PLAYER FOUND: {}", target.getName().getString());

                        // ✅ Anfrage unter der UUID des Empfängers speichern
                        pendingRefunds
                                .computeIfAbsent(target.getUUID(), k -> new java.util.ArrayList<>())
                                .add(payload.transactionId());

                        // 🔥 Statusänderung direkt im Verlauf
                        java.util.List<String> transactions = EconomyManager.getTransactionHistory(senderPlayer);

                        // Appends ;PENDING to the first exactly matching entry; accept and decline
                        // later find the requester by this exact string. Once marked, the plain id
                        // no longer appears in the history, so the contains check above rejects a
                        // repeat request. The target's message shows the amount without the minus,
                        // e.g. 50.
                        for (int i = 0; i < transactions.size(); i++) {
                            if (transactions.get(i).equals(payload.transactionId())) {
                                transactions.set(i, transactions.get(i) + ";PENDING");
                                break;
                            }
                        }

                        // ✅ Nachricht an den Empfänger
                        target.sendSystemMessage(
                                net.minecraft.network.chat.Component.translatable(
                                        "refund.moneymod.request",
                                        senderName,
                                        amountString.replace("-", "")
                                )
                        );

                    });

                }
        );
        ServerPlayNetworking.registerGlobalReceiver(
                AcceptRefundPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {
                        // The refund string must equal one stored for this player in
                        // pendingRefunds, or acceptRefund does nothing.
                        acceptRefund(context.player(), payload.refund());
                    });

                }
        );
        ServerPlayNetworking.registerGlobalReceiver(
                DeclineRefundPayload.TYPE,
                (payload, context) -> {

                    context.server().execute(() -> {

                        String refund = payload.refund();

                        // Only refunds stored for the declining player are handled; any other
                        // string is ignored without a message.
                        java.util.List<String> pending = pendingRefunds.get(context.player().getUUID());
                        if (pending == null || !pending.contains(refund)) {
                            return;
                        }

                        // If the requester is offline, no history entry is rewritten, yet the
                        // request is still removed from pendingRefunds below.
                        net.minecraft.server.level.ServerPlayer sender = findRefundRequester(context.server(), refund);

                        if (sender != null) {

                            java.util.List<String> transactions = EconomyManager.getTransactionHistory(sender);

                            for (int i = 0; i < transactions.size(); i++) {
                                // Rewrites PENDING to DECLINED in the requester's history, then
                                // saves and pushes a refreshed money screen to the requester.
                                if (transactions.get(i).equals(refund + ";PENDING")) {
                                    transactions.set(i, refund + ";DECLINED");
                                    break;
                                }
                            }

                            EconomyManager.saveData();

                            ServerPlayNetworking.send(
                                    sender,
                                    new OpenMoneyPayload(
                                            EconomyManager.getBalance(sender),
                                            EconomyManager.getActiveAccountName(sender),
                                            EconomyManager.getTransactionHistory(sender),
                                            EconomyManager.getShopHistory(sender),
                                            EconomyManager.getSettings().guiScale,
                                            EconomyManager.getSettings().noRefunds,
                                            EconomyManager.getSettings().noInvoices
                                    )
                            );
                        }

                        // ✅ Pending entfernen
                        java.util.List<String> list = pendingRefunds.get(context.player().getUUID());
                        // List.remove drops only the first equal string, so an entry stored twice
                        // leaves one copy behind.
                        if (list != null) {
                            list.remove(payload.refund());
                            EconomyManager.saveData();
                        }

                        // ✅ Message
                        context.player().sendSystemMessage(
                                net.minecraft.network.chat.Component.translatable(
                                        "refund.moneymod.declined"
                                )
                        );

                    });

                }
        );
        // Each account receiver applies its change and then always answers with a fresh accounts
        // payload, so the client list shows what EconomyManager kept, whether or not the change
        // was accepted.
        ServerPlayNetworking.registerGlobalReceiver(DeleteAccountPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                EconomyManager.deleteAccount(context.player(), payload.accountIndex());
                ServerPlayNetworking.send(context.player(), EconomyManager.createAccountsPayload(context.player()));
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(RenameAccountPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                EconomyManager.renameAccount(context.player(), payload.accountIndex(), payload.newName());
                ServerPlayNetworking.send(context.player(), EconomyManager.createAccountsPayload(context.player()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(OpenAccountsRequestPayload.TYPE, (payload, context) -> {
            context.server().execute(() ->
                    ServerPlayNetworking.send(context.player(), EconomyManager.createAccountsPayload(context.player()))
            );
        });

        // Answers with the active account's balance and name, both histories and the three setting
        // values the money screen needs.
        ServerPlayNetworking.registerGlobalReceiver(OpenMoneyRequestPayload.TYPE, (payload, context) -> {
            context.server().execute(() ->
                    ServerPlayNetworking.send(context.player(), new OpenMoneyPayload(
                            EconomyManager.getBalance(context.player()),
                            EconomyManager.getActiveAccountName(context.player()),
                            EconomyManager.getTransactionHistory(context.player()),
                            EconomyManager.getShopHistory(context.player()),
                            EconomyManager.getSettings().guiScale,
                            EconomyManager.getSettings().noRefunds,
                            EconomyManager.getSettings().noInvoices
                    ))
            );
        });
        ServerPlayNetworking.registerGlobalReceiver(CreateAccountPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                EconomyManager.createAccount(context.player(), payload.accountName());
                ServerPlayNetworking.send(context.player(), EconomyManager.createAccountsPayload(context.player()));
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(SelectAccountPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                EconomyManager.setActiveAccount(context.player(), payload.selectedIndex());
                ServerPlayNetworking.send(context.player(), EconomyManager.createAccountsPayload(context.player()));
            });
        });
        // Sends a copy of the stored list, or an empty list when nothing is pending, so the
        // payload never holds the map's own list.
        ServerPlayNetworking.registerGlobalReceiver(OpenRefundsRequestPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                java.util.List<String> list = new java.util.ArrayList<>();
                java.util.List<String> stored = pendingRefunds.get(context.player().getUUID());
                if (stored != null) {
                    list.addAll(stored);
                }
                ServerPlayNetworking.send(context.player(), new OpenRefundsPayload(list));
            });
        });

        // Command registration is delegated to EconomyManager.register each time the dispatcher is
        // built.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                EconomyManager.register(dispatcher)
        );
        // Settings and data are written on each world save and again on server stop; prices are
        // loaded on start but not saved here.
        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> {
            EconomyManager.saveSettings();
            EconomyManager.saveData();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            EconomyManager.saveSettings();
            EconomyManager.saveData();
        });
		LOGGER.info("Money Mod Haupt-Initialisierung geladen!");
	}

	/** Accepts a pending refund: the accepting player pays the requester back. Used by the AcceptRefundPayload receiver and /refundaccept. */
	public static void acceptRefund(ServerPlayer player, String refund) {
		// 📦 Nur eine offene Anfrage an diesen Spieler (entfernt wird sie erst nach dem Transfer)
		java.util.List<String> list = pendingRefunds.get(player.getUUID());

		// Guards that this refund was sent to this player; an unknown or stale string returns
		// without any message.
		if (list == null || !list.contains(refund)) {
			return;
		}

		// 🔥 Refund = der eigene Verlaufseintrag des Anfragenden:
		// targetUuid;targetName;targetAccount;requesterAccount;-amount;date;time;balance
		String[] parts = refund.split(";");

		// Field 2 is the payer's account name and field 3 the requester's; both are matched
		// ignoring case below.
		String fromReceiverAccountName = parts[2]; // nur Name
		String toSenderAccountName = parts[3];     // nur Name

		// Field 4 must be a whole number: the minus is stripped, so -50 becomes 50, while a value
		// such as -12.5 makes Integer.parseInt throw NumberFormatException.
		int amount = Integer.parseInt(parts[4].replace("-", ""));

		// ✅ Sender (der Anfragende) unter den Online-Spielern suchen
		net.minecraft.server.level.ServerPlayer senderPlayer = findRefundRequester(player.level().getServer(), refund);

		// An offline requester stops the transfer with a message, and the request stays in
		// pendingRefunds so it can be accepted later.
		if (senderPlayer == null) {
			player.sendSystemMessage(
					net.minecraft.network.chat.Component.translatable("error.moneymod.requester_offline")
			);
			return;
		}

		// ✅ Empfänger Account finden
		com.example.moneymod.account.BankAccount fromAccount = null;

		// The first account whose name matches ignoring case is used; with accounts Main and MAIN
		// only the earlier one is ever picked.
		for (com.example.moneymod.account.BankAccount acc : EconomyManager.getAccounts(player)) {
			if (acc.getName().equalsIgnoreCase(fromReceiverAccountName)) {
				fromAccount = acc;
				break;
			}
		}

		if (fromAccount == null) {
			player.sendSystemMessage(
					net.minecraft.network.chat.Component.translatable("error.moneymod.source_account_not_found")
			);
			return;
		}

		// Example: balance 40.0 against amount 50 stops here, and the request stays pending.
		if (fromAccount.getBalance() < amount) {
			player.sendSystemMessage(
					net.minecraft.network.chat.Component.translatable("error.moneymod.not_enough_money")
			);
			return;
		}

		// ✅ Sender Account finden
		com.example.moneymod.account.BankAccount toAccount = null;

		for (com.example.moneymod.account.BankAccount acc : EconomyManager.getAccounts(senderPlayer)) {
			if (acc.getName().equalsIgnoreCase(toSenderAccountName)) {
				toAccount = acc;
				break;
			}
		}

		if (toAccount == null) {
			player.sendSystemMessage(
					net.minecraft.network.chat.Component.translatable("error.moneymod.account_not_found")
			);
			return;
		}

		// 🔥 Debug vor Transfer
		LOGGER.info("PAYER ACCOUNT: {}", fromAccount.getName());
		LOGGER.info("TARGET ACCOUNT: {}", toAccount.getName());
		LOGGER.info("AMOUNT: {}", amount);

		LOGGER.info("PAYER BEFORE: {}", fromAccount.getBalance());
		LOGGER.info("TARGET BEFORE: {}", toAccount.getBalance());

		// ✅ Geld übertragen
		fromAccount.setBalance(fromAccount.getBalance() - amount);
		// The credit directly follows the debit on the two in-memory accounts; both were found and
		// checked above, so no early return can leave only one side changed.
		toAccount.setBalance(toAccount.getBalance() + amount);

		// 🔥 Debug NACH Transfer
		LOGGER.info("PAYER AFTER: {}", fromAccount.getBalance());
		LOGGER.info("TARGET AFTER: {}", toAccount.getBalance());

		// ❌ Pending entfernen
		java.util.List<String> refundList = pendingRefunds.get(player.getUUID());
		// The pending entry is dropped only here, after every check and the transfer have gone
		// through.
		if (refundList != null) {
			refundList.remove(refund);
		}

		// 💾 speichern
		EconomyManager.saveData();

		// ✅ Nachrichten
		player.sendSystemMessage(
				net.minecraft.network.chat.Component.translatable(
						"refund.moneymod.executed",
						amount
				)
		);

		java.util.List<String> transactions = EconomyManager.getTransactionHistory(senderPlayer);

		// Turns the requester's PENDING entry into REFUNDED, so decline no longer finds it and the
		// request receiver's contains check rejects it.
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.get(i).equals(refund + ";PENDING")) {
				transactions.set(i, transactions.get(i).replace(";PENDING", ";REFUNDED"));
				break;
			}
		}

		// The requester is told the amount, and the payer already got the executed message above.
		senderPlayer.sendSystemMessage(
				net.minecraft.network.chat.Component.translatable(
						"refund.moneymod.accepted",
						amount
				)
		);
	}

	/** The requester of a refund: the online player whose history holds the entry as PENDING. */
	private static ServerPlayer findRefundRequester(net.minecraft.server.MinecraftServer server, String refund) {
		// Scans all online players and returns the first whose history holds the entry plus
		// ;PENDING. Returns null when the requester is offline or the entry already has another
		// status.
		for (ServerPlayer online : server.getPlayerList().getPlayers()) {
			if (EconomyManager.getTransactionHistory(online).contains(refund + ";PENDING")) {
				return online;
			}
		}
		return null;
	}

	public static boolean sendMoney(String recipient, double amount) {
		// Blank recipients, non-positive amounts and amounts above the balance are rejected;
		// sending exactly the balance is allowed, e.g. 1000.0 from 1000.0 leaves 0.0, while
		// 1000.01 is refused.
		if (recipient == null || recipient.isBlank() || amount <= 0.0 || amount > kontostand) {
			return false;
		}

		kontostand -= amount;
		// Dated with the current local date; balanceAfter is the already reduced kontostand.
		addTransaction(new Transaction(TransactionType.OUTCOME, LocalDate.now().format(DATE_FORMATTER), recipient, amount, kontostand));

		return true;
	}

	public static boolean receiveMoney(String sender, double amount) {
		// Incoming amounts have no upper bound; only blank senders and non-positive amounts are
		// refused.
		if (sender == null || sender.isBlank() || amount <= 0.0) {
			return false;
		}

		kontostand += amount;
		addTransaction(new Transaction(TransactionType.INCOME, LocalDate.now().format(DATE_FORMATTER), sender, amount, kontostand));

		return true;
	}

	public static boolean requestMoney(String recipient, double amount) {
		if (recipient == null || recipient.isBlank() || amount <= 0.0) {
			return false;
		}

		// Records the request without touching kontostand.
		addTransaction(new Transaction(TransactionType.REQUEST, LocalDate.now().format(DATE_FORMATTER), recipient, amount, kontostand));
		return true;
	}

	public static List<Transaction> getTransactions() {
		// Returns an unmodifiable snapshot, so later ledger changes don't show in it and callers
		// can't alter TRANSACTIONS through it.
		return List.copyOf(TRANSACTIONS);
	}

	public static String formatMoney(double amount) {
		// Locale.GERMANY groups with dots and uses a decimal comma, with two decimals: 1234.5
		// becomes 1.234,50.
		return String.format(Locale.GERMANY, "%,.2f", amount);
	}

	public static String formatMoneyWithCurrency(double amount) {
		// The currency symbol is read from EconomyManager on every call.
		return formatMoney(amount) + " " + EconomyManager.getCurrencySymbol();
	}

	private static void addTransaction(Transaction transaction) {
		// Inserts at the front and then trims from the end: once the list holds 12 entries, a 13th
		// pushes out the oldest.
		TRANSACTIONS.add(0, transaction);

		while (TRANSACTIONS.size() > MAX_TRANSACTIONS) {
			TRANSACTIONS.remove(TRANSACTIONS.size() - 1);
		}
	}
}
