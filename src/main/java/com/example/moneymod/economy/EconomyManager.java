/*
 * Runs a server-side economy on a Fabric Minecraft server: each player owns a list of bank
 * accounts with one active account, pays or transfers money between accounts, and buys or sells
 * items at configured prices. All state sits in static maps plus one mutable settings object.
 * initialize must therefore load settings, account data and price lists from the JSON files, and
 * hook player joins, before any command or payload handler runs. Handlers change the maps, then
 * call saveData, saveSettings or savePrices, which rewrite the whole file, and finally send a
 * fresh screen payload or chat message to the player.
 */
package com.example.moneymod.economy;

import com.example.moneymod.ModContent;
import com.example.moneymod.MoneyMod;
import com.example.moneymod.OpenMoneyPayload;
import com.example.moneymod.ShopMenu;
import com.example.moneymod.account.AccountSaveData;
import com.example.moneymod.account.BankAccount;
import com.example.moneymod.network.account.OpenAccountsPayload;
import com.example.moneymod.network.admin.AdminActionPayload;
import com.example.moneymod.network.admin.OpenAdminSettingsPayload;
import com.example.moneymod.network.admin.SaveBankingSettingsPayload;
import com.example.moneymod.network.shop.OpenShopPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EconomyManager {

    /**
     * Opening balance of the default account made on join or by getActiveAccount. Accounts made
     * through createAccount start with settings.startingBalance instead (1000 unless configured),
     * so a player's first account starts at 0 while later ones do not.
     */
    private static final int START_BALANCE = 0;
    /**
     * Relative paths resolve against the server process's working directory. This file holds
     * accounts, active account indices, shop history and daily transfer usage together, and
     * saveData rewrites it in full on every call.
     */
    private static final File SAVE_FILE = new File("config/economy_data.json");
    /**
     * Sell and buy prices live in separate files. loadPrices writes built-in defaults into either
     * one that does not exist yet and then reads it back, so both files exist after startup.
     */
    private static final File SELL_PRICE_FILE = new File("config/economy_prices.json");
    private static final File BUY_PRICE_FILE = new File("config/buy-prices.json");
    /**
     * Settings file mirrored field by field from EconomySettings. Every setter calls saveSettings,
     * so hand edits on disk are overwritten by the next in-game change unless a reload happens
     * first.
     */
    private static final File SETTINGS_FILE = new File("config/economy_settings.json");
    /**
     * Upper bound for both per-account transaction history and per-player shop history;
     * trimHistory cuts each list back to 30 entries right after an insert.
     */
    private static final int MAX_HISTORY_ENTRIES = 30;
    /**
     * History timestamps use a two-digit day, month and year plus hours and minutes as separate
     * ';'-separated fields. Daily transfer limits do not use these formats; they compare
     * LocalDate.toString values instead.
     */
    private static final DateTimeFormatter HISTORY_DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yy");
    private static final DateTimeFormatter HISTORY_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private static final Logger LOGGER = LoggerFactory.getLogger(EconomyManager.class);
    /**
     * One pretty-printing Gson instance serves all four files, so they are written indented and
     * stay readable for manual edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson maps this class field by field onto the settings file. For the limit fields a value of
     * 0 means no limit: createAccount skips the account cap, checkTransferLimits skips the maximum
     * and daily checks, and canReceiveAmount and capBalance skip the balance cap. sanitizeSettings
     * raises negative values to 0 and keeps guiScale and shopGuiScale within 0 to 4.
     */
    public static class EconomySettings {
        public String currencySymbol = "$";
        public int maxBalancePerAccount = 100000000;
        public int maxAccountsPerPlayer = 5;
        public int minTransferAmount = 1;
        public int maxTransferAmount = 100000;
        public int dailyTransferLimit = 250000;
        public int guiScale = 0;
        public int shopGuiScale = 0;
        public boolean compactGui = false;
        public boolean noRefunds = false;
        public boolean noInvoices = false;
        public boolean shopEnabled = true;
        public boolean buyEnabled = true;
        public boolean sellEnabled = true;
        public boolean buyConfirmation = true;
        public boolean sellConfirmation = true;
        public int startingBalance = 1000;
    }

    /**
     * Running total of one player's outgoing transfers for one calendar day, persisted with the
     * account data. The date is the ISO form from LocalDate.toString; getDailyTransferUsage
     * compares it with today's date and resets the amount lazily on the first check of a new day.
     */
    public static class DailyTransferUsage {
        public String date = LocalDate.now().toString();
        public int amount = 0;

        /**
         * No-argument constructor that Gson can use to build instances, so fields missing from the
         * saved JSON keep their initial values.
         */
        public DailyTransferUsage() {
        }

        public DailyTransferUsage(String date, int amount) {
            this.date = date;
            this.amount = amount;
        }
    }

    /**
     * Index into the player's list in accounts that marks the active account. It can go stale when
     * accounts are removed; getActiveAccount resets an out-of-range index to 0, and deleteAccount
     * shifts it.
     */
    private static final Map<UUID, Integer> activeAccounts = new HashMap<>();
    /**
     * Per-player account lists. getAccounts hands out these live lists, so callers that rename or
     * remove through them change the stored data directly. An entry may be missing until the
     * player joins or a lookup creates it.
     */
    private static final Map<UUID, List<BankAccount>> accounts = new HashMap<>();
    /**
     * Price tables keyed by normalized item name. Vanilla items are stored without the minecraft:
     * prefix (dirt), and other namespaces keep theirs (moneymod:violet_sapphire). Lookups go
     * through findPriceKey, so typed names with or without a prefix still hit.
     */
    private static final Map<String, Integer> buyPrices = new HashMap<>();
    private static final Map<String, Integer> sellPrices = new HashMap<>();
    /**
     * Newest-first shop records per player, capped at 30 by addShopHistory. Each entry reads BUY
     * or SELL;item key;amount;total price;date;time;balance after.
     */
    private static final Map<UUID, List<String>> shopHistory = new HashMap<>();
    private static final Map<UUID, DailyTransferUsage> dailyTransferUsage = new HashMap<>();
    /**
     * Replaced wholesale by loadSettings, so a reference obtained from getSettings before a reload
     * keeps pointing at the old object.
     */
    private static EconomySettings settings = new EconomySettings();

    private EconomyManager() {
    }

    /**
     * Settings load first so sanitized limits are in place before anything else. Prices load after
     * data, and the join hook is registered last. The admin reload command repeats only
     * loadSettings and loadPrices and leaves account data as it is.
     */
    public static void initialize() {
        loadSettings();
        loadData();
        loadPrices();
        registerEvents();
    }

    public static void registerEvents() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();

            // putIfAbsent keeps an existing list, so only a player with no stored accounts gets
            // one default account with START_BALANCE. The name comes from the translation key
            // resolved here on the server and is stored as plain text.
            accounts.putIfAbsent(
                    player.getUUID(),
                    new ArrayList<>(List.of(
                            new BankAccount(
                                    Component.translatable("account.moneymod.default").getString(),
                                    START_BALANCE
                            )
                    ))
            );

            // A new player starts on index 0, the default account just created; a returning
            // player's stored choice is kept.
            activeAccounts.putIfAbsent(player.getUUID(), 0);
            // Every join rewrites the whole data file, even when nothing was added.
            saveData();
        });
    }

    /**
     * Registers the player and admin command trees with Brigadier. Handlers return 1 after acting
     * and 0 when a helper reports failure, and Brigadier passes that on as the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Kontostand
        dispatcher.register(
                Commands.literal("money")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();

                            LOGGER.info("AKTIVES KONTO: " + getActiveAccountName(player));
                            LOGGER.info("KONTOSTAND: " + getActiveAccount(player).getBalance());

                            // /money sends the active account's balance, name and history, the
                            // shop history and three display settings to the client. Nothing on
                            // the server changes.
                            ServerPlayNetworking.send(
                                    player,
                                    new OpenMoneyPayload(
                                            getBalance(player),
                                            getActiveAccountName(player),
                                            getTransactionHistory(player),
                                            getShopHistory(player),
                                            settings.guiScale,
                                            settings.noRefunds,
                                            settings.noInvoices
                                    )
                            );

                            return 1;
                        })
        );

        // Shop öffnen
        dispatcher.register(
                Commands.literal("shop")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ShopMenu.open(player);
                            return 1;
                        })
        );

        // Balance / Kontostand
        dispatcher.register(Commands.literal("balance")
                .executes(context -> showOwnBalance(context.getSource()))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(source -> Commands.hasPermission(Commands.LEVEL_ADMINS).test(source))
                        .executes(context -> showBalance(context.getSource(), EntityArgument.getPlayer(context, "player")))
                )
        );

        // /bal is a short form of /balance that covers only the caller's own active account.
        // Looking up another player needs /balance with a player argument, which its requires
        // clause limits to admin permission level.
        dispatcher.register(Commands.literal("bal")
                .executes(context -> showOwnBalance(context.getSource()))
        );

        // Geld senden
        dispatcher.register(
                Commands.literal("pay")
                        .then(
                                Commands.argument("player", EntityArgument.player())
                                        .then(
                                                Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> {
                                                            // IntegerArgumentType bounds the amount to at least
                                                            // 1, and EntityArgument resolves the target to an
                                                            // online player. payMoney sends all feedback itself,
                                                            // so this handler only maps its boolean to 1 or 0.
                                                            ServerPlayer sender = ctx.getSource().getPlayerOrException();
                                                            ServerPlayer receiver = EntityArgument.getPlayer(ctx, "player");
                                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");

                                                            return payMoney(sender, receiver, amount) ? 1 : 0;
                                                        })
                                        )
                        )
        );

        // /sell takes the amount as a word rather than an integer so it can accept either a number
        // or the keyword all. Item names are free text matched later by findPriceKey, with
        // suggestions from suggestSellItems.
        dispatcher.register(Commands.literal("sell")
                .then(Commands.argument("item", StringArgumentType.word())
                        .suggests(EconomyManager::suggestSellItems)
                        .then(Commands.argument("amount", StringArgumentType.word())
                                .suggests(EconomyManager::suggestSellAmount)
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String item = StringArgumentType.getString(context, "item");
                                    String amount = StringArgumentType.getString(context, "amount");
                                    int parsedAmount = parseSellAmount(player, item, amount);

                                    // parseSellAmount already messages the player on unparsable
                                    // text. A result of 0 or less ends here silently without
                                    // calling sellItem; examples are all with none owned, a typed
                                    // 0 or a typed -3.
                                    return parsedAmount > 0 && sellItem(player, item, parsedAmount) ? 1 : 0;
                                })
                        )
                )
        );

        // /savings create uses a greedy string so the account name may contain spaces;
        // createAccount trims it and rejects a blank name.
        dispatcher.register(
                Commands.literal("savings")
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            return createSavingsAccount(player, StringArgumentType.getString(ctx, "name")) ? 1 : 0;
                                        })
                                )
                        )
        );

        // Every economyadmin subcommand inherits the admin permission check on the root literal.
        // With no subcommand, a player gets the settings screen and the console gets the text
        // summary (see openAdminSettings).
        dispatcher.register(Commands.literal("economyadmin")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_ADMINS).test(source))
                .executes(EconomyManager::openAdminSettings)
                .then(Commands.literal("gui")
                        .executes(EconomyManager::openAdminSettings))
                .then(Commands.literal("reload")
                        .executes(context -> {
                            // Reload rereads settings and both price files from disk but not
                            // account data, so hand edits to balances are not picked up here.
                            loadSettings();
                            loadPrices();
                            context.getSource().sendSuccess(() -> Component.translatable("admin.moneymod.reloaded"), false);
                            return 1;
                        }))
                .then(Commands.literal("save")
                        .executes(context -> {
                            // Forces a write of settings and account data. Prices are not written
                            // here because every price change already calls savePrices.
                            saveSettings();
                            saveData();
                            context.getSource().sendSuccess(() -> Component.translatable("admin.moneymod.saved"), false);
                            return 1;
                        }))
                .then(Commands.literal("setbalance")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(context -> setPlayerBalance(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                LongArgumentType.getLong(context, "amount")
                                        )))))
                .then(Commands.literal("addbalance")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", LongArgumentType.longArg())
                                        .executes(context -> addPlayerBalance(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                LongArgumentType.getLong(context, "amount")
                                        )))))
                .then(Commands.literal("settings")
                        .executes(context -> {
                            sendSettingsSummary(context.getSource());
                            return 1;
                        }))
                .then(Commands.literal("set")
                        .then(Commands.literal("currency")
                                .then(Commands.argument("symbol", StringArgumentType.word())
                                        .executes(context -> updateCurrencySymbol(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "symbol")
                                        ))))
                        .then(Commands.literal("maxBalance")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> updateMaxBalance(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "amount")
                                        ))))
                        .then(Commands.literal("minTransfer")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> updateMinTransfer(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "amount")
                                        ))))
                        .then(Commands.literal("maxTransfer")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> updateMaxTransfer(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "amount")
                                        ))))
                        .then(Commands.literal("dailyTransfer")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> updateDailyTransfer(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "amount")
                                        ))))
                        .then(Commands.literal("buyPrice")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                                .executes(context -> updateBuyPrice(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "item"),
                                                        IntegerArgumentType.getInteger(context, "price")
                                                )))))
                        .then(Commands.literal("sellPrice")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                                .executes(context -> updateSellPrice(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "item"),
                                                        IntegerArgumentType.getInteger(context, "price")
                                                )))))
                        .then(Commands.literal("removeBuyItem")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .executes(context -> removeBuyItem(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "item")
                                        ))))
                        .then(Commands.literal("removeSellItem")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .executes(context -> removeSellItem(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "item")
                                        ))))
                        .then(Commands.literal("guiScale")
                                .then(Commands.argument("percent", IntegerArgumentType.integer(0, 4))
                                        .executes(context -> updateGuiScale(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "percent")
                                        ))))
                        .then(Commands.literal("compactGui")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(context -> updateCompactGui(
                                                context.getSource(),
                                                BoolArgumentType.getBool(context, "enabled")
                                        ))))
                ));

        dispatcher.register(
                Commands.literal("refundaccept")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // MoneyMod.pendingRefunds holds pending refund requests per player; a
                            // missing or empty list only produces a message.
                            List<String> requests = MoneyMod.pendingRefunds.get(player.getUUID());
                            if (requests == null || requests.isEmpty()) {
                                player.sendSystemMessage(Component.translatable("refund.moneymod.none"));
                                return 1;
                            }

                            // The oldest pending request, through the same accept logic as the ✓ in the Refunds screen
                            MoneyMod.acceptRefund(player, requests.get(0));

                            return 1;
                        })
        );
    }

    /**
     * Used by /balance and /bal without arguments. getPlayerOrException makes both fail with a
     * command error when run from the console.
     */
    private static int showOwnBalance(CommandSourceStack source) throws CommandSyntaxException {
        return showBalance(source, source.getPlayerOrException());
    }

    /**
     * Reports the target's active account only, not the sum of all their accounts.
     */
    private static int showBalance(CommandSourceStack source, ServerPlayer player) {
        source.sendSuccess(() -> Component.translatable(
                "message.moneymod.balance",
                player.getName().getString(),
                getActiveAccountName(player),
                formatMoney(getBalance(player))
        ), false);
        return 1;
    }

    /**
     * getPlayer returns null for non-player sources such as the console, which cannot receive a
     * network payload, so they get the chat summary instead.
     */
    private static int openAdminSettings(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            sendAdminSettings(player);
            return 1;
        }

        sendSettingsSummary(context.getSource());
        return 1;
    }

    /**
     * Both edit flags come from the same admin-level permission check, so a player may edit either
     * both sections or neither.
     */
    public static void sendAdminSettings(ServerPlayer player) {
        boolean canEditBanking = Commands.LEVEL_ADMINS.check(player.permissions());
        boolean canEditShop = Commands.LEVEL_ADMINS.check(player.permissions());
        sendAdminSettings(player, canEditBanking, canEditShop);
    }

    /**
     * Snapshot of every setting plus the current buy and sell item lists, sent whenever an admin
     * screen is opened or refreshed. The lists are rebuilt from the price maps on each call, in
     * category order.
     */
    public static void sendAdminSettings(ServerPlayer player, boolean canEditBanking, boolean canEditShop) {
        ServerPlayNetworking.send(player, new OpenAdminSettingsPayload(
                settings.currencySymbol,
                settings.guiScale,
                settings.shopGuiScale,
                settings.compactGui,
                settings.noRefunds,
                settings.noInvoices,
                canEditBanking,
                canEditShop,
                settings.shopEnabled,
                settings.buyEnabled,
                settings.sellEnabled,
                settings.buyConfirmation,
                settings.sellConfirmation,
                settings.maxAccountsPerPlayer,
                settings.maxBalancePerAccount,
                settings.minTransferAmount,
                settings.maxTransferAmount,
                settings.dailyTransferLimit,
                settings.startingBalance,
                getBuyShopPayloadItems(),
                getSellShopPayloadItems()
        ));
    }

    /**
     * Dispatches admin GUI actions to the same setters the commands use, through a command source
     * built from the player so confirmations reach that player. The payload's price field doubles
     * as the integer for scale and limit actions, value carries the currency text, and enabled
     * carries every toggle. The settings screen is resent afterwards in every case, including an
     * unknown action, so the client shows the values left after sanitizeSettings.
     */
    public static void handleAdminAction(ServerPlayer player, AdminActionPayload payload) {
        String action = payload.action();
        switch (action) {
            case "setCurrency" -> updateCurrencySymbol(player.createCommandSourceStack(), payload.value());
            case "setGuiScale" -> updateGuiScale(player.createCommandSourceStack(), payload.price());
            case "toggleCompactGui" -> updateCompactGui(player.createCommandSourceStack(), payload.enabled());
            case "setBuyPrice" -> updateBuyPrice(player.createCommandSourceStack(), payload.targetItem(), payload.price());
            case "setSellPrice" -> updateSellPrice(player.createCommandSourceStack(), payload.targetItem(), payload.price());
            case "removeBuyItem" -> removeBuyItem(player.createCommandSourceStack(), payload.targetItem());
            case "removeSellItem" -> removeSellItem(player.createCommandSourceStack(), payload.targetItem());
            case "setShopGuiScale" -> updateShopGuiScale(player.createCommandSourceStack(), payload.price());
            case "setShopEnabled" -> updateShopEnabled(player.createCommandSourceStack(), payload.enabled());
            case "setBuyEnabled" -> updateBuyEnabled(player.createCommandSourceStack(), payload.enabled());
            case "setSellEnabled" -> updateSellEnabled(player.createCommandSourceStack(), payload.enabled());
            case "setBuyConfirmation" -> updateBuyConfirmation(player.createCommandSourceStack(), payload.enabled());
            case "setSellConfirmation" -> updateSellConfirmation(player.createCommandSourceStack(), payload.enabled());
            case "setNoRefunds" -> updateNoRefunds(player.createCommandSourceStack(), payload.enabled());
            case "setNoInvoices" -> updateNoInvoices(player.createCommandSourceStack(), payload.enabled());
            case "setMaxBalance" -> updateMaxBalance(player.createCommandSourceStack(), payload.price());
            case "setMinTransfer" -> updateMinTransfer(player.createCommandSourceStack(), payload.price());
            case "setMaxTransfer" -> updateMaxTransfer(player.createCommandSourceStack(), payload.price());
            case "setDailyTransfer" -> updateDailyTransfer(player.createCommandSourceStack(), payload.price());
            default -> player.sendSystemMessage(Component.translatable("error.moneymod.invalid_action").withStyle(ChatFormatting.RED));
        }
        sendAdminSettings(player);
    }

    /**
     * Console-friendly settings dump. Each limit goes through formatMoneyLimit, so a limit of 0
     * prints the no-limit text instead of an amount.
     */
    private static void sendSettingsSummary(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("admin.moneymod.settings_header"), false);
        source.sendSuccess(() -> Component.literal("currency=" + settings.currencySymbol), false);
        source.sendSuccess(() -> Component.literal("maxBalance=" + formatMoneyLimit(settings.maxBalancePerAccount)
                + ", transfer=" + formatMoneyLimit(settings.minTransferAmount)
                + "..." + formatMoneyLimit(settings.maxTransferAmount)
                + ", daily=" + formatMoneyLimit(settings.dailyTransferLimit)), false);
        source.sendSuccess(() -> Component.literal("guiScale=" + settings.guiScale + "%, compactGui=" + settings.compactGui), false);
    }

    /**
     * The new symbol applies at once to every later formatMoney call, including messages about
     * amounts already stored.
     */
    private static int updateCurrencySymbol(CommandSourceStack source, String symbol) {
        settings.currencySymbol = symbol;
        saveSettings();
        sendSettingUpdated(source, "currency", symbol);
        return 1;
    }

    /**
     * Lowering the cap does not touch existing balances. It only limits later credits through
     * canReceiveAmount and later setBalance calls through capBalance; 0 removes the cap.
     */
    private static int updateMaxBalance(CommandSourceStack source, int amount) {
        settings.maxBalancePerAccount = amount;
        saveSettings();
        sendSettingUpdated(source, "maxBalance", amount);
        return 1;
    }

    /**
     * After storing, sanitizeSettings pulls the minimum down to the maximum when it exceeds a
     * nonzero maximum. For example, with maxTransfer 200 a request of 500 is stored as 200.
     */
    private static int updateMinTransfer(CommandSourceStack source, int amount) {
        settings.minTransferAmount = amount;
        sanitizeSettings();
        saveSettings();
        sendSettingUpdated(source, "minTransfer", amount);
        return 1;
    }

    /**
     * Setting a maximum below the current minimum lowers the minimum to match in sanitizeSettings.
     * A maximum of 0 disables the limit and leaves the minimum alone.
     */
    private static int updateMaxTransfer(CommandSourceStack source, int amount) {
        settings.maxTransferAmount = amount;
        sanitizeSettings();
        saveSettings();
        sendSettingUpdated(source, "maxTransfer", amount);
        return 1;
    }

    /**
     * 0 disables the daily cap. Usage already recorded today is kept, so a lowered limit can block
     * further transfers right away.
     */
    private static int updateDailyTransfer(CommandSourceStack source, int amount) {
        settings.dailyTransferLimit = amount;
        saveSettings();
        sendSettingUpdated(source, "dailyTransfer", amount);
        return 1;
    }

    /**
     * The item must resolve through findItem to something other than air. The price is stored
     * under the normalized typed name rather than the registry id, so DIAMOND and
     * minecraft:diamond both land on the key diamond. A price of 0 is accepted and lists the item
     * for free.
     */
    private static int updateBuyPrice(CommandSourceStack source, String itemName, int price) {
        Item item = findItem(itemName);
        if (item == Items.AIR) {
            source.sendFailure(Component.translatable("error.moneymod.invalid_item"));
            return 0;
        }

        buyPrices.put(normalizeItemName(itemName), price);
        savePrices();
        sendSettingUpdated(source, "buyPrice", formatMoney(price));
        return 1;
    }

    private static int updateSellPrice(CommandSourceStack source, String itemName, int price) {
        Item item = findItem(itemName);
        if (item == Items.AIR) {
            source.sendFailure(Component.translatable("error.moneymod.invalid_item"));
            return 0;
        }

        sellPrices.put(normalizeItemName(itemName), price);
        savePrices();
        sendSettingUpdated(source, "sellPrice", formatMoney(price));
        return 1;
    }

    /**
     * findBuyPriceKey matches the typed name loosely (case, minecraft: prefix, moneymod
     * namespace), and the stored key it returns is the one removed. The confirmation echoes the
     * name as typed.
     */
    private static int removeBuyItem(CommandSourceStack source, String itemName) {
        String key = findBuyPriceKey(itemName);
        if (key == null) {
            source.sendFailure(Component.translatable("error.moneymod.item_not_for_sale"));
            return 0;
        }

        buyPrices.remove(key);
        savePrices();
        source.sendSuccess(() -> Component.translatable("admin.moneymod.shop_item_removed", itemName), true);
        return 1;
    }

    private static int removeSellItem(CommandSourceStack source, String itemName) {
        String key = findSellPriceKey(itemName);
        if (key == null) {
            source.sendFailure(Component.translatable("error.moneymod.item_not_for_sale"));
            return 0;
        }

        sellPrices.remove(key);
        savePrices();
        source.sendSuccess(() -> Component.translatable("admin.moneymod.shop_item_removed", itemName), true);
        return 1;
    }

    /**
     * sanitizeSettings clamps the argument to 0..4, and the clamped value is the one reported.
     */
    private static int updateGuiScale(CommandSourceStack source, int percent) {
        settings.guiScale = percent;
        sanitizeSettings();
        saveSettings();
        sendSettingUpdated(source, "guiScale", settings.guiScale + "%");
        return 1;
    }

    /**
     * Called only from the admin GUI action path, with the same clamping as updateGuiScale.
     */
    private static int updateShopGuiScale(CommandSourceStack source, int percent) {
        settings.shopGuiScale = percent;
        sanitizeSettings();
        saveSettings();
        sendSettingUpdated(source, "shopGuiScale", settings.shopGuiScale + "%");
        return 1;
    }

    private static int updateCompactGui(CommandSourceStack source, boolean enabled) {
        settings.compactGui = enabled;
        saveSettings();
        sendSettingUpdated(source, "compactGui", enabled ? "enabled" : "disabled");
        return 1;
    }

    /**
     * shopEnabled is derived and never set on its own: it is on exactly when buying or selling, or
     * both, is on.
     */
    private static void syncShopEnabled() {
        settings.shopEnabled = settings.buyEnabled || settings.sellEnabled;
    }

    /**
     * Turning the shop off switches both sides off. Turning it on when both are off enables buying
     * only; when one side is already on, nothing changes. For example, with buy off and sell on,
     * enabling the shop leaves sell as the only active side.
     */
    private static int updateShopEnabled(CommandSourceStack source, boolean enabled) {
        if (!enabled) {
            settings.buyEnabled = false;
            settings.sellEnabled = false;
        } else if (!settings.buyEnabled && !settings.sellEnabled) {
            settings.buyEnabled = true;
        }

        syncShopEnabled();
        saveSettings();
        source.sendSuccess(() -> Component.literal("Shop enabled: " + (settings.shopEnabled ? "ON" : "OFF")), false);

        // Console sources have no player, so only an in-game admin gets the refreshed settings
        // screen.
        ServerPlayer player = source.getPlayer();
        if (player != null) sendAdminSettings(player);

        return 1;
    }

    /**
     * Toggling one side recomputes shopEnabled, so disabling the last active side also turns the
     * whole shop off.
     */
    private static int updateBuyEnabled(CommandSourceStack source, boolean enabled) {
        settings.buyEnabled = enabled;
        syncShopEnabled();
        saveSettings();
        source.sendSuccess(() -> Component.literal("Buy enabled: " + (enabled ? "ON" : "OFF")), false);
        ServerPlayer player = source.getPlayer();
        if (player != null) sendAdminSettings(player);
        return 1;
    }

    private static int updateSellEnabled(CommandSourceStack source, boolean enabled) {
        settings.sellEnabled = enabled;
        syncShopEnabled();
        saveSettings();
        source.sendSuccess(() -> Component.literal("Sell enabled: " + (enabled ? "ON" : "OFF")), false);
        ServerPlayer player = source.getPlayer();
        if (player != null) sendAdminSettings(player);
        return 1;
    }

    /**
     * Only the flag is stored and sent out in the admin payload; buyItem and sellItem here do not
     * read it.
     */
    private static int updateBuyConfirmation(CommandSourceStack source, boolean enabled) {
        settings.buyConfirmation = enabled;
        saveSettings();
        source.sendSuccess(() -> Component.literal("Buy confirmation: " + (enabled ? "ON" : "OFF")), false);
        ServerPlayer player = source.getPlayer();
        if (player != null) sendAdminSettings(player);
        return 1;
    }

    private static int updateSellConfirmation(CommandSourceStack source, boolean enabled) {
        settings.sellConfirmation = enabled;
        saveSettings();
        source.sendSuccess(() -> Component.literal("Sell confirmation: " + (enabled ? "ON" : "OFF")), false);
        ServerPlayer player = source.getPlayer();
        if (player != null) sendAdminSettings(player);
        return 1;
    }

    /**
     * noRefunds and noInvoices go out in every money-screen payload, so the change shows the next
     * time a player opens /money.
     */
    private static int updateNoRefunds(CommandSourceStack source, boolean enabled) {
        settings.noRefunds = enabled;
        saveSettings();
        sendSettingUpdated(source, "noRefunds", enabled ? "enabled" : "disabled");
        return 1;
    }

    private static int updateNoInvoices(CommandSourceStack source, boolean enabled) {
        settings.noInvoices = enabled;
        saveSettings();
        sendSettingUpdated(source, "noInvoices", enabled ? "enabled" : "disabled");
        return 1;
    }

    /**
     * The true flag broadcasts the confirmation to other operators as well as to the source.
     */
    private static void sendSettingUpdated(CommandSourceStack source, String setting, Object value) {
        source.sendSuccess(() -> Component.translatable("admin.moneymod.setting_updated", setting, String.valueOf(value)), true);
    }

    /**
     * The amount passes through capBalance, and the reported balance is read back after clamping:
     * with maxBalance 100,000,000, setting 500,000,000 reports 100,000,000. Only the active
     * account changes, and no history entry is written.
     */
    private static int setPlayerBalance(CommandSourceStack source, ServerPlayer player, long amount) {
        setBalance(player, amount);
        saveData();
        source.sendSuccess(() -> Component.translatable(
                "admin.moneymod.balance_set",
                player.getName().getString(),
                formatMoney(getBalance(player))
        ), true);
        return 1;
    }

    /**
     * Negative amounts withdraw. capBalance clamps the sum, so 300 plus -500 leaves 0 rather than
     * a negative balance.
     */
    private static int addPlayerBalance(CommandSourceStack source, ServerPlayer player, long amount) {
        setBalance(player, getBalance(player) + amount);
        saveData();
        source.sendSuccess(() -> Component.translatable(
                "admin.moneymod.balance_set",
                player.getName().getString(),
                formatMoney(getBalance(player))
        ), true);
        return 1;
    }

    /**
     * Always the active account's balance; other accounts need getAccounts.
     */
    public static long getBalance(ServerPlayer player) {
        return getActiveAccount(player).getBalance();
    }

    /**
     * Every write through this method is clamped to 0..maxBalancePerAccount by capBalance.
     * Transfer code instead writes BankAccount balances directly after checking canReceiveAmount.
     */
    public static void setBalance(ServerPlayer player, long balance) {
        getActiveAccount(player).setBalance(capBalance(balance));
    }

    /**
     * Creates the default account list on first access, so merely reading a balance registers a
     * player. A stored index outside the list falls back to 0 (for instance 3 when only two
     * accounts remain), and the map is corrected in memory without saving.
     */
    public static BankAccount getActiveAccount(ServerPlayer player) {
        List<BankAccount> list = accounts.computeIfAbsent(
                player.getUUID(),
                k -> new ArrayList<>(List.of(
                        new BankAccount(
                                Component.translatable("account.moneymod.default").getString(),
                                START_BALANCE
                        )
                ))
        );

        int index = activeAccounts.getOrDefault(player.getUUID(), 0);

        if (index < 0 || index >= list.size()) {
            index = 0;
            activeAccounts.put(player.getUUID(), 0);
        }

        return list.get(index);
    }

    public static String getActiveAccountName(ServerPlayer player) {
        return getActiveAccount(player).getName();
    }

    /**
     * Indices outside the list are ignored silently; a valid choice is saved at once.
     */
    public static void setActiveAccount(ServerPlayer player, int index) {
        List<BankAccount> list = getAccounts(player);

        if (index >= 0 && index < list.size()) {
            activeAccounts.put(player.getUUID(), index);
            saveData();
        }
    }

    /**
     * Returns the live stored list, or an immutable empty list for a player with no entry. Callers
     * must not add to the result for an unknown player, and the empty list makes index-based
     * updates fall through.
     */
    public static List<BankAccount> getAccounts(ServerPlayer player) {
        return accounts.getOrDefault(player.getUUID(), List.of());
    }

    public static boolean createAccount(ServerPlayer player, String name) {
        return createAccount(player, name, false);
    }

    public static boolean createSavingsAccount(ServerPlayer player, String name) {
        return createAccount(player, name, true);
    }

    /**
     * computeIfAbsent runs before the name check, so even a rejected call leaves the player with a
     * list, empty if none existed. The cap applies only when maxAccountsPerPlayer is above 0: with
     * the default 5, a player who already holds five accounts is refused with a message. A blank
     * name is refused without any message.
     */
    private static boolean createAccount(ServerPlayer player, String name, boolean savings) {
        List<BankAccount> list = accounts.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        if (name == null || name.isBlank()) {
            return false;
        }

        if (settings.maxAccountsPerPlayer > 0 && list.size() >= settings.maxAccountsPerPlayer) {
            player.sendSystemMessage(Component.translatable("error.moneymod.account_limit", settings.maxAccountsPerPlayer).withStyle(ChatFormatting.RED));
            return false;
        }

        // Duplicate names are allowed, in which case transferMoney picks the first match in list
        // order.
        BankAccount account = new BankAccount(name.trim(), settings.startingBalance);
        account.setSavings(savings);
        list.add(account);
        saveSettings();
        saveData();
        player.sendSystemMessage(Component.translatable(
                savings ? "success.moneymod.savings_created" : "success.moneymod.account_created",
                account.getName()
        ).withStyle(ChatFormatting.GREEN));
        return true;
    }

    /**
     * History of the active account only, so switching accounts changes what /money shows.
     */
    public static List<String> getTransactionHistory(ServerPlayer player) {
        return getActiveAccount(player).getTransactionHistory();
    }

    /**
     * Returns the live list, creating and storing an empty one for a new player so later adds go
     * straight into the map.
     */
    public static List<String> getShopHistory(ServerPlayer player) {
        return shopHistory.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
    }

    /**
     * After the add, the account's list is trimmed from its end to at most 30 entries.
     */
    public static void addTransactionHistory(BankAccount account, String entry) {
        account.addTransaction(entry);
        trimHistory(account.getTransactionHistory());
    }

    /**
     * Inserting at index 0 keeps the newest entry first, so trimHistory's removals from the end
     * drop the oldest records.
     */
    public static void addShopHistory(ServerPlayer player, String entry) {
        getShopHistory(player).add(0, entry);
        trimHistory(getShopHistory(player));
    }

    /**
     * Blank names and out-of-range indices are ignored without feedback; the stored name is
     * trimmed.
     */
    public static void renameAccount(ServerPlayer player, int index, String newName) {
        if (newName == null || newName.isBlank()) {
            return;
        }

        List<BankAccount> list = getAccounts(player);

        if (index >= 0 && index < list.size()) {
            list.get(index).setName(newName.trim());
            saveData();
        }
    }

    /**
     * Moves money from the sender's active account to a named account of an online player, or of
     * the sender when no player name is given. Checks run in a fixed order before any balance
     * changes: positive amount, target player, target account, not the same account, transfer
     * limits, sender funds, then room in the receiving account under maxBalancePerAccount. Only
     * after all of them pass are both balances, both histories and the daily usage updated and
     * saved.
     */
    public static void transferMoney(
            ServerPlayer sender,
            String targetPlayerName,
            String targetAccountName,
            double amount
    ) {
        if (amount <= 0) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.amount_positive").withStyle(ChatFormatting.RED));
            return;
        }

        // Ohne Spielernamen geht die Überweisung auf ein eigenes Konto
        ServerPlayer target;
        // Only online players can be found, so an offline target fails with player_not_found even
        // if they have stored accounts.
        if (targetPlayerName != null && !targetPlayerName.isBlank()) {
            target = sender.level()
                    .getServer()
                    .getPlayerList()
                    .getPlayerByName(targetPlayerName);

            if (target == null) {
                sender.sendSystemMessage(Component.translatable("error.moneymod.player_not_found").withStyle(ChatFormatting.RED));
                return;
            }
        } else {
            target = sender;
        }

        List<BankAccount> targetAccounts = getAccounts(target);
        BankAccount targetAccount = null;

        // Account names match case-insensitively and the first match wins; with two accounts both
        // named Savings, the earlier one in the list receives the money.
        for (BankAccount account : targetAccounts) {
            if (account.getName().equalsIgnoreCase(targetAccountName)) {
                targetAccount = account;
                break;
            }
        }

        if (targetAccount == null) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.account_not_found").withStyle(ChatFormatting.RED));
            return;
        }

        // The sender always pays from the active account. Casting the double amount to int
        // truncates it, so 12.9 moves 12.
        BankAccount senderAccount = getActiveAccount(sender);
        int value = (int) amount;

        // Moving money between two different accounts of the same player is allowed. Only a move
        // from the active account to itself is refused, and the names are compared without case,
        // so a second account whose name differs only in case is refused as well.
        if (target == sender && senderAccount.getName().equalsIgnoreCase(targetAccount.getName())) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.same_account").withStyle(ChatFormatting.RED));
            return;
        }

        if (!checkTransferLimits(sender, value)) {
            return;
        }

        if (senderAccount.getBalance() < value) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.not_enough_money").withStyle(ChatFormatting.RED));
            return;
        }

        if (!canReceiveAmount(sender, targetAccount, value)) {
            return;
        }

        // Both balances change through BankAccount.setBalance directly and skip capBalance;
        // canReceiveAmount above has already made sure the receiving account stays within the cap.
        senderAccount.setBalance(senderAccount.getBalance() - value);
        targetAccount.setBalance(targetAccount.getBalance() + value);

        String date = LocalDate.now().format(HISTORY_DATE_FORMAT);
        String time = LocalTime.now().format(HISTORY_TIME_FORMAT);

        // History fields are: counterpart UUID; counterpart name; counterpart account; own
        // account; signed amount; date; time; balance after. This is the layout
        // createTransactionEntry builds. The sender's copy carries a leading minus and the
        // receiver's a plus.
        String senderHistory = target.getUUID().toString() + ";" +
                target.getName().getString() + ";" +
                targetAccount.getName() + ";" +
                senderAccount.getName() + ";-" + value + ";" +
                date + ";" + time + ";" +
                senderAccount.getBalance();

        String receiverHistory = sender.getUUID().toString() + ";" +
                sender.getName().getString() + ";" +
                senderAccount.getName() + ";" +
                targetAccount.getName() + ";+" + value + ";" +
                date + ";" + time + ";" +
                targetAccount.getBalance();

        addTransactionHistory(senderAccount, senderHistory);
        addTransactionHistory(targetAccount, receiverHistory);
        // Usage counts against the sender only and includes moves between a player's own accounts.
        recordDailyTransferUsage(sender, value);

        saveData();
        // The sender's money screen is refreshed with the new balance; this path sends the
        // receiver neither a message nor a refresh.
        ServerPlayNetworking.send(
                sender,
                new OpenMoneyPayload(
                        getBalance(sender),
                        getActiveAccountName(sender),
                        getTransactionHistory(sender),
                        getShopHistory(sender),
                        settings.guiScale,
                        settings.noRefunds,
                        settings.noInvoices
                )
        );
        sender.sendSystemMessage(Component.translatable("success.moneymod.transfer").withStyle(ChatFormatting.GREEN));
    }

    /**
     * Pays from the sender's active account into the receiver's active account, with no choice of
     * account as in transferMoney. Refresh payloads go only to clients that can receive
     * OpenMoneyPayload, so a client without it gets only the chat messages.
     */
    public static boolean payMoney(ServerPlayer sender, ServerPlayer receiver, int amount) {
        if (amount <= 0) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.amount_positive").withStyle(ChatFormatting.RED));
            return false;
        }

        // Both active accounts are fetched before the same-player check, which also creates
        // default accounts for either player if they are missing.
        BankAccount senderAccount = getActiveAccount(sender);
        BankAccount receiverAccount = getActiveAccount(receiver);

        // Compares player objects by reference, so paying yourself is refused even between
        // different accounts.
        if (sender == receiver) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.same_account").withStyle(ChatFormatting.RED));
            return false;
        }

        if (!checkTransferLimits(sender, amount)) {
            return false;
        }

        if (senderAccount.getBalance() < amount) {
            sender.sendSystemMessage(Component.translatable("error.moneymod.not_enough_money").withStyle(ChatFormatting.RED));
            return false;
        }

        if (!canReceiveAmount(sender, receiverAccount, amount)) {
            return false;
        }

        // Debit, credit, both history lines and the daily usage are all applied before the single
        // saveData call, so one write captures both sides of the payment.
        senderAccount.setBalance(senderAccount.getBalance() - amount);
        receiverAccount.setBalance(receiverAccount.getBalance() + amount);

        addTransactionHistory(senderAccount, createTransactionEntry(receiver, receiverAccount.getName(), senderAccount.getName(), -amount, senderAccount.getBalance()));
        addTransactionHistory(receiverAccount, createTransactionEntry(sender, senderAccount.getName(), receiverAccount.getName(), amount, receiverAccount.getBalance()));
        recordDailyTransferUsage(sender, amount);

        saveData();

        sender.sendSystemMessage(Component.translatable("success.moneymod.pay_sent", formatMoney(amount), receiver.getName().getString()).withStyle(ChatFormatting.GREEN));
        receiver.sendSystemMessage(Component.translatable("success.moneymod.pay_received", formatMoney(amount), sender.getName().getString()).withStyle(ChatFormatting.GREEN));

        if (ServerPlayNetworking.canSend(sender, OpenMoneyPayload.TYPE)) {
            ServerPlayNetworking.send(
                    sender,
                    new OpenMoneyPayload(
                            getBalance(sender),
                            getActiveAccountName(sender),
                            getTransactionHistory(sender),
                            getShopHistory(sender),
                            settings.guiScale,
                            settings.noRefunds,
                            settings.noInvoices
                    )
            );
        }

        if (ServerPlayNetworking.canSend(receiver, OpenMoneyPayload.TYPE)) {
            ServerPlayNetworking.send(
                    receiver,
                    new OpenMoneyPayload(
                            getBalance(receiver),
                            getActiveAccountName(receiver),
                            getTransactionHistory(receiver),
                            getShopHistory(receiver),
                            settings.guiScale,
                            settings.noRefunds,
                            settings.noInvoices
                    )
            );
        }

        return true;
    }

    /**
     * Refuses to delete the only remaining account and any account holding money, so an account
     * must be at 0 to go. The empty list returned for an unknown player also counts as the last
     * account.
     */
    public static void deleteAccount(ServerPlayer player, int index) {
        List<BankAccount> list = getAccounts(player);

        if (list.size() <= 1) {
            player.sendSystemMessage(Component.translatable("error.moneymod.last_account").withStyle(ChatFormatting.RED));
            return;
        }

        if (index < 0 || index >= list.size()) {
            return;
        }

        BankAccount account = list.get(index);

        if (account.getBalance() > 0) {
            player.sendSystemMessage(Component.translatable("error.moneymod.account_not_empty").withStyle(ChatFormatting.RED));
            return;
        }

        list.remove(index);

        // Keeps the same account active where possible. With three accounts, active 2, deleting
        // index 0 makes active 1, still the same account. Deleting the active account 2 of three
        // leaves index 2 out of range, so it becomes 1. Deleting active 1 of three leaves index 1,
        // which now points at the former third account.
        int active = activeAccounts.getOrDefault(player.getUUID(), 0);

        if (index < active) {
            activeAccounts.put(player.getUUID(), active - 1);
        } else if (active >= list.size()) {
            activeAccounts.put(player.getUUID(), list.size() - 1);
        }

        saveData();
    }

    /**
     * Returns a sorted copy that callers may change freely; the order is category rank first, then
     * name ignoring case (see compareShopKeys).
     */
    public static List<String> getBuyItemKeys() {
        ArrayList<String> keys = new ArrayList<>(buyPrices.keySet());
        keys.sort(EconomyManager::compareShopKeys);
        return keys;
    }

    public static List<String> getSellItemKeys() {
        ArrayList<String> keys = new ArrayList<>(sellPrices.keySet());
        keys.sort(EconomyManager::compareShopKeys);
        return keys;
    }

    /**
     * Only items that resolve and have a price make it into the payload, so a price key naming an
     * unknown item stays in the file but is never shown.
     */
    public static List<OpenShopPayload.ShopItem> getBuyShopPayloadItems() {
        return createShopPayloadItems(getBuyItemKeys(), true);
    }

    public static List<OpenShopPayload.ShopItem> getSellShopPayloadItems() {
        return createShopPayloadItems(getSellItemKeys(), false);
    }

    /**
     * -1 marks an item that is not listed; prices set through commands are 0 or more.
     */
    public static int getBuyPrice(String itemName) {
        String key = findBuyPriceKey(itemName);
        return key == null ? -1 : buyPrices.getOrDefault(key, -1);
    }

    public static int getSellPrice(String itemName) {
        String key = findSellPriceKey(itemName);
        return key == null ? -1 : sellPrices.getOrDefault(key, -1);
    }

    /**
     * Resolves any registry item by name without checking the buy list; findSellItem, by contrast,
     * returns air for anything not listed for sale.
     */
    public static Item findBuyItem(String itemName) {
        return findItem(itemName);
    }

    public static Item findSellItem(String itemName) {
        String key = findSellPriceKey(itemName);
        return key == null ? Items.AIR : findItem(key);
    }

    /**
     * All checks run before anything changes, in this order: listed, resolvable, total fits in an
     * int, enough money, enough free slots. Any failure messages the player, plays the villager
     * refusal sound and returns false with balance and inventory untouched. Example: a unit price
     * of 70 for 128 items totals 8,960, so a player with a balance of 10,000 keeps 1,040.
     */
    public static boolean buyItem(ServerPlayer player, String itemName, int amount) {
        if (amount < 1) {
            return false;
        }

        String key = findBuyPriceKey(itemName);
        if (key == null) {
            player.sendSystemMessage(error("error.moneymod.item_not_for_sale"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        Item item = findItem(key);
        if (item == Items.AIR) {
            player.sendSystemMessage(error("error.moneymod.invalid_item"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        // buyPrices.get cannot return null here because key came from the same map a few lines
        // earlier.
        int unitPrice = buyPrices.get(key);
        int totalPrice = safeTotalPrice(unitPrice, amount);
        if (totalPrice < 0) {
            player.sendSystemMessage(error("error.moneymod.buy_too_expensive"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        long balance = getBalance(player);
        if (balance < totalPrice) {
            player.sendSystemMessage(error("error.moneymod.not_enough_money"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        if (!hasInventorySpace(player, item, amount)) {
            player.sendSystemMessage(error("error.moneymod.inventory_full"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        // Money is taken before the items are handed out, which relies on the hasInventorySpace
        // check above for the items to fit.
        setBalance(player, balance - totalPrice);
        addShopHistory(player, "BUY;" + key + ";" + amount + ";" + totalPrice + ";"
                + LocalDate.now().format(HISTORY_DATE_FORMAT) + ";"
                + LocalTime.now().format(HISTORY_TIME_FORMAT) + ";"
                + getBalance(player));
        addItemToInventory(player, item, amount);
        // broadcastChanges pushes the changed inventory slots to the client right away instead of
        // waiting for the next sync.
        player.containerMenu.broadcastChanges();
        saveData();

        player.sendSystemMessage(Component.translatable("shop.moneymod.bought", amount, key, formatMoney(totalPrice)).withStyle(ChatFormatting.GREEN));
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Checks run before any change: listed for sale, enough items owned, total fits in an int, and
     * room in the active account under maxBalancePerAccount. Only then are the items removed and
     * the money credited. A sell key that no longer resolves gives air, countInventoryItems finds
     * none of it, and the sale fails at the count check.
     */
    public static boolean sellItem(ServerPlayer player, String itemName, int amount) {
        if (amount < 1) {
            return false;
        }

        String key = findSellPriceKey(itemName);
        if (key == null) {
            player.sendSystemMessage(error("error.moneymod.cannot_sell_item"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        Item item = findItem(key);
        // Counts every inventory slot, including armour and offhand. That is the same range
        // removeItemsFromInventory takes from, so passing this check means the removal finds
        // enough items.
        int ownedAmount = countInventoryItems(player, item);
        if (ownedAmount < amount) {
            player.sendSystemMessage(Component.translatable("error.moneymod.not_enough_items", ownedAmount).withStyle(ChatFormatting.RED));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        int unitPrice = sellPrices.get(key);
        int totalPrice = safeTotalPrice(unitPrice, amount);
        if (totalPrice < 0) {
            player.sendSystemMessage(error("error.moneymod.sell_too_expensive"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }

        if (!canReceiveAmount(player, getActiveAccount(player), totalPrice)) {
            return false;
        }

        removeItemsFromInventory(player, item, amount);
        // setBalance clamps, but canReceiveAmount above has already ensured the new balance stays
        // within the cap, so nothing is lost to clamping.
        setBalance(player, getBalance(player) + totalPrice);
        addShopHistory(player, "SELL;" + key + ";" + amount + ";" + totalPrice + ";"
                + LocalDate.now().format(HISTORY_DATE_FORMAT) + ";"
                + LocalTime.now().format(HISTORY_TIME_FORMAT) + ";"
                + getBalance(player));
        player.containerMenu.broadcastChanges();
        saveData();

        player.sendSystemMessage(Component.translatable("shop.moneymod.sold", amount, key, formatMoney(totalPrice)).withStyle(ChatFormatting.GREEN));
        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Turns the /sell amount word into a count: all means every matching item in the inventory,
     * and any other text must parse as an int. Blank or non-numeric text gets a message and
     * returns -1. Examples: 64 gives 64, ALL with 130 cobblestone gives 130, and 1.5 gives -1.
     * Negative numbers parse and are left for the caller's guard.
     */
    private static int parseSellAmount(ServerPlayer player, String itemName, String rawAmount) {
        if (rawAmount == null || rawAmount.isBlank()) {
            player.sendSystemMessage(error("error.moneymod.invalid_amount"));
            return -1;
        }

        if ("all".equalsIgnoreCase(rawAmount)) {
            // all resolves the typed name through the item registry, not through the sell list, so
            // the count can be nonzero for an item that sellItem then rejects as not sellable.
            Item item = findItem(itemName);
            if (item == Items.AIR) {
                return -1;
            }
            return countInventoryItems(player, item);
        }

        try {
            return Integer.parseInt(rawAmount);
        } catch (NumberFormatException exception) {
            player.sendSystemMessage(error("error.moneymod.invalid_amount"));
            return -1;
        }
    }

    /**
     * Suggests sell-list keys plus buy-only keys, offered without their namespace. A key matches
     * when any of four forms starts with the typed text: normalized, normalized without namespace,
     * lowercased, or lowercased without namespace. For example, typing viol matches
     * moneymod:violet_sapphire through its stripped form and suggests violet_sapphire.
     */
    private static CompletableFuture<Suggestions> suggestSellItems(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        String normalizedRemaining = normalizeItemName(remaining);
        List<String> keys = new ArrayList<>(sellPrices.keySet());
        for (String key : buyPrices.keySet()) {
            if (!sellPrices.containsKey(key)) {
                keys.add(key);
            }
        }
        // Sorted alphabetically here, not by shop category, so suggestions follow plain key order.
        keys.sort(String::compareTo);

        for (String key : keys) {
            String normalizedKey = normalizeItemName(key);
            String strippedNormalizedKey = stripNamespace(normalizedKey);
            String loweredKey = key.toLowerCase(Locale.ROOT);
            String strippedLoweredKey = stripNamespace(loweredKey);

            if (normalizedKey.startsWith(normalizedRemaining)
                    || strippedNormalizedKey.startsWith(normalizedRemaining)
                    || loweredKey.startsWith(remaining)
                    || strippedLoweredKey.startsWith(remaining)) {
                builder.suggest(stripNamespace(key));
            }
        }

        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestSellAmount(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Any prefix of all, including empty input, offers the keyword; numbers are never
        // suggested.
        if ("all".startsWith(remaining)) {
            builder.suggest("all");
        }
        return builder.buildFuture();
    }

    /**
     * Sums the counts of stacks holding this exact item across the whole container (main slots,
     * armour and offhand). Components such as enchantments or custom names are not compared.
     */
    public static int countInventoryItems(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Builds a fresh AccountSaveData from all four maps and overwrites the file in one go.
     * Failures are logged and swallowed, so callers carry on with the in-memory state as if it had
     * been written.
     */
    public static void saveData() {
        try {
            ensureParentDirectory(SAVE_FILE);

            AccountSaveData data = new AccountSaveData();
            data.accounts.putAll(accounts);
            data.activeAccounts.putAll(activeAccounts);
            data.shopHistory.putAll(shopHistory);
            data.dailyTransferUsage.putAll(dailyTransferUsage);

            try (FileWriter writer = new FileWriter(SAVE_FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Fehler beim Speichern", e);
        }
    }

    /**
     * A missing file leaves the in-memory maps as they are. A file that parses to null, such as an
     * empty one, changes nothing either. Otherwise each map is cleared and refilled, and a null
     * section leaves its map empty.
     */
    public static void loadData() {
        if (!SAVE_FILE.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(SAVE_FILE)) {
            AccountSaveData data = GSON.fromJson(reader, AccountSaveData.class);

            if (data != null) {
                accounts.clear();
                activeAccounts.clear();

                if (data.accounts != null) {
                    accounts.putAll(data.accounts);
                }

                if (data.activeAccounts != null) {
                    activeAccounts.putAll(data.activeAccounts);
                }

                shopHistory.clear();
                dailyTransferUsage.clear();

                if (data.shopHistory != null) {
                    shopHistory.putAll(data.shopHistory);
                }

                if (data.dailyTransferUsage != null) {
                    dailyTransferUsage.putAll(data.dailyTransferUsage);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Fehler beim Laden", e);
        }
    }

    /**
     * A missing file yields defaults that are written out at once. Otherwise the parsed object
     * replaces settings, or defaults do when the file is empty, and sanitizeSettings clamps it
     * before it is written back.
     */
    public static void loadSettings() {
        try {
            ensureParentDirectory(SETTINGS_FILE);
            if (!SETTINGS_FILE.exists()) {
                settings = new EconomySettings();
                saveSettings();
                return;
            }

            try (FileReader reader = new FileReader(SETTINGS_FILE)) {
                EconomySettings loaded = GSON.fromJson(reader, EconomySettings.class);
                settings = loaded == null ? new EconomySettings() : loaded;
                sanitizeSettings();
            }
            // Zurückschreiben, damit fehlende Keys mit ihren Standardwerten in der Datei stehen
            saveSettings();
        } catch (IOException e) {
            LOGGER.error("Fehler beim Laden der Economy-Einstellungen", e);
        }
    }

    /**
     * Bulk save from the banking settings screen. Every listed field is taken from the payload,
     * then sanitizeSettings clamps them together, so a minimum above a nonzero maximum is pulled
     * down. A single transferConfirmation value sets both the buy and the sell confirmation flags.
     */
    public static void handleSaveBankingSettings(ServerPlayer player, SaveBankingSettingsPayload payload) {
        settings.currencySymbol = payload.currencySymbol();

        settings.noInvoices = payload.noInvoices();
        settings.noRefunds = payload.noRefunds();
        settings.buyConfirmation = payload.transferConfirmation();
        settings.sellConfirmation = payload.transferConfirmation();

        settings.startingBalance = payload.startBalance();
        settings.maxAccountsPerPlayer = payload.maxAccounts();
        settings.maxBalancePerAccount = payload.maxBalance();
        settings.minTransferAmount = payload.minTransfer();
        settings.maxTransferAmount = payload.maxTransfer();
        settings.dailyTransferLimit = payload.dailyLimit();

        sanitizeSettings();
        saveSettings();

        // UI direkt mit frischen Daten neu aufbauen
        sendAdminSettings(player);
    }

    /**
     * Writes the current settings object as it is; callers that change several fields call it once
     * at the end.
     */
    public static void saveSettings() {
        try {
            ensureParentDirectory(SETTINGS_FILE);
            try (FileWriter writer = new FileWriter(SETTINGS_FILE)) {
                GSON.toJson(settings, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Fehler beim Speichern der Economy-Einstellungen", e);
        }
    }

    /**
     * Any price change writes both price files, even when only one map changed; keys are written
     * in their normalized form.
     */
    public static void savePrices() {
        savePriceFile(BUY_PRICE_FILE, buyPrices);
        savePriceFile(SELL_PRICE_FILE, sellPrices);
    }

    /**
     * Sell defaults are listed inline and buy defaults come from defaultBuyPrices. Each set is
     * used only when its file does not exist yet and is never merged into an existing file.
     */
    public static void loadPrices() {
        loadPriceFile(SELL_PRICE_FILE, sellPrices, Map.ofEntries(
                Map.entry("minecraft:dirt", 10),
                Map.entry("minecraft:cobblestone", 10),
                Map.entry("minecraft:lapis_lazuli", 50),
                Map.entry("minecraft:diamond", 1500),
                Map.entry("moneymod:violet_sapphire", 1750),
                Map.entry("moneymod:violet_sapphire_block", 15750),
                Map.entry("minecraft:iron_ingot", 50),
                Map.entry("minecraft:netherite_scrap", 8000),
                Map.entry("minecraft:netherite_ingot", 24000),
                Map.entry("minecraft:elytra", 14000),
                Map.entry("minecraft:enchanted_golden_apple", 16000),
                Map.entry("minecraft:totem_of_undying", 5000),
                Map.entry("minecraft:heavy_core", 75000),
                Map.entry("minecraft:amethyst_shard", 120),
                Map.entry("minecraft:oak_planks", 5),
                Map.entry("minecraft:oak_log", 20),
                Map.entry("minecraft:spruce_planks", 5),
                Map.entry("minecraft:spruce_log", 20),
                Map.entry("minecraft:birch_planks", 5),
                Map.entry("minecraft:birch_log", 20)
        ));
        loadPriceFile(BUY_PRICE_FILE, buyPrices, defaultBuyPrices());
    }

    /**
     * Validates one outgoing transfer without recording it: the minimum first, then the maximum
     * when above 0, then today's running total plus this amount against a nonzero daily limit.
     * Example: with 240,000 already sent today and a 250,000 limit, 20,000 more makes 260,000 and
     * is refused, while 10,000 reaches exactly 250,000 and passes.
     */
    private static boolean checkTransferLimits(ServerPlayer player, int amount) {
        if (amount < settings.minTransferAmount) {
            player.sendSystemMessage(Component.translatable("error.moneymod.transfer_too_small", formatMoney(settings.minTransferAmount))
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (settings.maxTransferAmount > 0 && amount > settings.maxTransferAmount) {
            player.sendSystemMessage(Component.translatable("error.moneymod.transfer_too_large", formatMoney(settings.maxTransferAmount))
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Reading the usage also resets it when the stored date is not today, so the first check
        // of a new day sees 0.
        DailyTransferUsage usage = getDailyTransferUsage(player);
        if (settings.dailyTransferLimit > 0 && usage.amount + amount > settings.dailyTransferLimit) {
            player.sendSystemMessage(Component.translatable("error.moneymod.daily_transfer_limit", formatMoney(settings.dailyTransferLimit))
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        return true;
    }

    /**
     * Today comes from the server's default time zone. A new player gets a zero entry, stored in
     * the map on first use.
     */
    private static DailyTransferUsage getDailyTransferUsage(ServerPlayer player) {
        String today = LocalDate.now().toString();
        DailyTransferUsage usage = dailyTransferUsage.computeIfAbsent(player.getUUID(), k -> new DailyTransferUsage(today, 0));
        if (!today.equals(usage.date)) {
            usage.date = today;
            usage.amount = 0;
        }
        return usage;
    }

    /**
     * Called only after a transfer succeeds, so refused attempts never count against the daily
     * limit.
     */
    private static void recordDailyTransferUsage(ServerPlayer player, int amount) {
        DailyTransferUsage usage = getDailyTransferUsage(player);
        usage.amount += amount;
    }

    /**
     * The message goes to the given player, which for transfers is the sender, not the account
     * owner. Example: a balance of 99,999,000 plus 2,000 against a cap of 100,000,000 makes
     * 100,001,000 and is refused, while 1,000 lands exactly on the cap and passes.
     */
    private static boolean canReceiveAmount(ServerPlayer player, BankAccount account, long amount) {
        if (settings.maxBalancePerAccount <= 0) {
            return true;
        }

        if (account.getBalance() + amount <= settings.maxBalancePerAccount) {
            return true;
        }

        player.sendSystemMessage(Component.translatable("error.moneymod.balance_limit", formatMoney(settings.maxBalancePerAccount))
                .withStyle(ChatFormatting.RED));
        return false;
    }

    /**
     * Clamps to 0 at the bottom and, when a cap is set, to the cap at the top: -5 gives 0, and
     * 150,000,000 with a 100,000,000 cap gives 100,000,000.
     */
    private static long capBalance(long balance) {
        long capped = Math.max(0, balance);
        if (settings.maxBalancePerAccount > 0) {
            capped = Math.min(capped, settings.maxBalancePerAccount);
        }
        return capped;
    }

    /**
     * Takes the counterpart's UUID and name from a live player and passes them to the string
     * overload below.
     */
    private static String createTransactionEntry(
            ServerPlayer other,
            String otherAccount,
            String ownAccount,
            long amount,
            long balanceAfter
    ) {
        return createTransactionEntry(
                other.getUUID().toString(),
                other.getName().getString(),
                otherAccount,
                ownAccount,
                amount,
                balanceAfter
        );
    }

    /**
     * Same layout for entries without a player counterpart: the UUID field holds a fixed constant
     * string and the counterpart name is taken as given.
     */
    private static String createSystemTransactionEntry(
            String counterpart,
            String counterAccount,
            String ownAccount,
            long amount,
            long balanceAfter
    ) {
        return createTransactionEntry(
                "00000000-0000-0000-0000-000000000000",
                counterpart,
                counterAccount,
                ownAccount,
                amount,
                balanceAfter
        );
    }

    /**
     * Produces the ';'-separated history line in the same layout transferMoney builds by hand.
     * Non-negative amounts get an explicit plus: 250 becomes +250, 0 becomes +0, and -250 stays
     * -250. Date and time are taken at the moment of the call.
     */
    private static String createTransactionEntry(
            String otherUuid,
            String otherName,
            String otherAccount,
            String ownAccount,
            long amount,
            long balanceAfter
    ) {
        String signedAmount = amount >= 0 ? "+" + amount : String.valueOf(amount);
        return otherUuid + ";" +
                otherName + ";" +
                otherAccount + ";" +
                ownAccount + ";" +
                signedAmount + ";" +
                LocalDate.now().format(HISTORY_DATE_FORMAT) + ";" +
                LocalTime.now().format(HISTORY_TIME_FORMAT) + ";" +
                balanceAfter;
    }

    /**
     * Drops entries from the end until at most MAX_HISTORY_ENTRIES remain, so a list of 32 loses
     * its last two.
     */
    private static void trimHistory(List<String> history) {
        while (history.size() > MAX_HISTORY_ENTRIES) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Puts settings back into the ranges the rest of the class assumes: a non-blank currency
     * symbol, no negative amounts or counts, a minimum transfer not above a nonzero maximum, and
     * GUI scales within 0 to 4. Examples: guiScale 7 becomes 4, maxTransfer -10 becomes 0 (no
     * limit), and minTransfer 500 with maxTransfer 200 becomes 200.
     */
    private static void sanitizeSettings() {
        if (settings.currencySymbol == null || settings.currencySymbol.isBlank()) {
            settings.currencySymbol = "$";
        }

        settings.maxBalancePerAccount = Math.max(0, settings.maxBalancePerAccount);
        settings.maxAccountsPerPlayer = Math.max(0, settings.maxAccountsPerPlayer);
        settings.minTransferAmount = Math.max(0, settings.minTransferAmount);
        settings.maxTransferAmount = Math.max(0, settings.maxTransferAmount);
        settings.dailyTransferLimit = Math.max(0, settings.dailyTransferLimit);
        settings.startingBalance = Math.max(0, settings.startingBalance);

        if (settings.maxTransferAmount > 0 && settings.minTransferAmount > settings.maxTransferAmount) {
            settings.minTransferAmount = settings.maxTransferAmount;
        }

        settings.guiScale = Math.max(0, Math.min(4, settings.guiScale));
        settings.shopGuiScale = Math.max(0, Math.min(4, settings.shopGuiScale));
    }

    /**
     * Returns the live object, not a copy. Changes made through it skip sanitizeSettings and are
     * not saved until something calls saveSettings.
     */
    public static EconomySettings getSettings() {
        return settings;
    }

    public static String getCurrencySymbol() {
        return settings.currencySymbol;
    }

    public static String formatMoney(int amount) {
        return formatMoney((long) amount);
    }

    /**
     * Groups digits German style and appends the currency symbol after a space: 1234567 becomes
     * 1.234.567 $ with the default symbol.
     */
    public static String formatMoney(long amount) {
        NumberFormat format = NumberFormat.getIntegerInstance(Locale.GERMANY);
        return format.format(amount) + " " + settings.currencySymbol;
    }

    /**
     * Limits of 0 or less print a fixed no-limit text instead of an amount.
     */
    public static String formatMoneyLimit(int amount) {
        return amount <= 0 ? "kein Limit" : formatMoney(amount);
    }

    /**
     * Seeds a missing file with the defaults, then always reads the file back, so defaults and
     * existing files go through the same path. Keys are normalized on the way in, which folds
     * minecraft:dirt and dirt into one entry, and the later one in the file wins. A failure to
     * write or open the file leaves the destination map unchanged, because it is cleared only
     * after parsing returns.
     */
    private static void loadPriceFile(File file, Map<String, Integer> destination, Map<String, Integer> defaults) {
        try {
            ensureParentDirectory(file);
            if (!file.exists()) {
                try (FileWriter writer = new FileWriter(file)) {
                    GSON.toJson(defaults, writer);
                }
            }

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                destination.clear();

                if (json != null) {
                    for (String key : json.keySet()) {
                        destination.put(normalizeItemName(key), json.get(key).getAsInt());
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Fehler beim Laden der Preisdatei {}", file, e);
        }
    }

    /**
     * Writes the map as a flat JSON object of key to price; key order follows HashMap iteration
     * and is not sorted.
     */
    private static void savePriceFile(File file, Map<String, Integer> prices) {
        try {
            ensureParentDirectory(file);
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(prices, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Fehler beim Speichern der Preisdatei {}", file, e);
        }
    }

    /**
     * Built-in buy list, used only to create the buy price file the first time; its keys are
     * normalized when read back.
     */
    private static Map<String, Integer> defaultBuyPrices() {
        return Map.ofEntries(
                Map.entry("minecraft:quartz_block", 70),
                Map.entry("minecraft:chiseled_quartz_block", 70),
                Map.entry("minecraft:quartz_pillar", 70),
                Map.entry("minecraft:smooth_quartz", 70),
                Map.entry("minecraft:oak_log", 20),
                Map.entry("minecraft:spruce_log", 20),
                Map.entry("minecraft:birch_log", 20),
                Map.entry("minecraft:jungle_log", 20),
                Map.entry("minecraft:acacia_log", 20),
                Map.entry("minecraft:dark_oak_log", 20),
                Map.entry("minecraft:mangrove_log", 20),
                Map.entry("minecraft:cherry_log", 20),
                Map.entry("minecraft:bricks", 40),
                Map.entry("minecraft:mud_bricks", 30),
                Map.entry("minecraft:polished_deepslate", 25),
                Map.entry("minecraft:deepslate_bricks", 25),
                Map.entry("minecraft:deepslate_tiles", 30),
                Map.entry("minecraft:stone", 10),
                Map.entry("minecraft:moss_block", 15),
                Map.entry("minecraft:oak_leaves", 5),
                Map.entry("minecraft:flowering_azalea_leaves", 15),
                Map.entry("minecraft:vine", 10),
                Map.entry("minecraft:white_concrete", 50),
                Map.entry("minecraft:orange_concrete", 50),
                Map.entry("minecraft:magenta_concrete", 50),
                Map.entry("minecraft:light_blue_concrete", 50),
                Map.entry("minecraft:yellow_concrete", 50),
                Map.entry("minecraft:lime_concrete", 50),
                Map.entry("minecraft:pink_concrete", 50),
                Map.entry("minecraft:gray_concrete", 50),
                Map.entry("minecraft:light_gray_concrete", 50),
                Map.entry("minecraft:cyan_concrete", 50),
                Map.entry("minecraft:purple_concrete", 50),
                Map.entry("minecraft:blue_concrete", 50),
                Map.entry("minecraft:brown_concrete", 50),
                Map.entry("minecraft:green_concrete", 50),
                Map.entry("minecraft:red_concrete", 50),
                Map.entry("minecraft:black_concrete", 50),
                Map.entry("minecraft:glass", 15),
                Map.entry("minecraft:tinted_glass", 80),
                Map.entry("minecraft:white_stained_glass", 25),
                Map.entry("minecraft:orange_stained_glass", 25),
                Map.entry("minecraft:magenta_stained_glass", 25),
                Map.entry("minecraft:light_blue_stained_glass", 25),
                Map.entry("minecraft:yellow_stained_glass", 25),
                Map.entry("minecraft:lime_stained_glass", 25),
                Map.entry("minecraft:pink_stained_glass", 25),
                Map.entry("minecraft:gray_stained_glass", 25),
                Map.entry("minecraft:light_gray_stained_glass", 25),
                Map.entry("minecraft:cyan_stained_glass", 25),
                Map.entry("minecraft:purple_stained_glass", 25),
                Map.entry("minecraft:blue_stained_glass", 25),
                Map.entry("minecraft:brown_stained_glass", 25),
                Map.entry("minecraft:green_stained_glass", 25),
                Map.entry("minecraft:red_stained_glass", 25),
                Map.entry("minecraft:black_stained_glass", 25),
                Map.entry("minecraft:ice", 10),
                Map.entry("minecraft:packed_ice", 30),
                Map.entry("minecraft:blue_ice", 50),
                Map.entry("minecraft:frosted_ice", 20),
                Map.entry("minecraft:lantern", 35),
                Map.entry("minecraft:soul_lantern", 40),
                Map.entry("minecraft:chain", 20),
                Map.entry("minecraft:flower_pot", 15),
                Map.entry("minecraft:painting", 30),
                Map.entry("minecraft:copper_bulb", 50),
                Map.entry("minecraft:exposed_copper_bulb", 50),
                Map.entry("minecraft:weathered_copper_bulb", 50),
                Map.entry("minecraft:oxidized_copper_bulb", 50),
                Map.entry("minecraft:waxed_copper_bulb", 55),
                Map.entry("minecraft:waxed_exposed_copper_bulb", 55),
                Map.entry("minecraft:waxed_weathered_copper_bulb", 55),
                Map.entry("minecraft:waxed_oxidized_copper_bulb", 55),
                Map.entry("minecraft:copper_block", 40),
                Map.entry("minecraft:exposed_copper_block", 40),
                Map.entry("minecraft:weathered_copper_block", 40),
                Map.entry("minecraft:oxidized_copper_block", 40),
                Map.entry("minecraft:waxed_copper_block", 45),
                Map.entry("minecraft:waxed_exposed_copper_block", 45),
                Map.entry("minecraft:waxed_weathered_copper_block", 45),
                Map.entry("minecraft:waxed_oxidized_copper_block", 45),
                Map.entry("minecraft:redstone", 15),
                Map.entry("minecraft:redstone_block", 135),
                Map.entry("minecraft:redstone_torch", 20),
                Map.entry("minecraft:repeater", 45),
                Map.entry("minecraft:comparator", 65),
                Map.entry("minecraft:lever", 10),
                Map.entry("minecraft:piston", 45),
                Map.entry("minecraft:sticky_piston", 65),
                Map.entry("minecraft:dispenser", 50),
                Map.entry("minecraft:dropper", 30),
                Map.entry("minecraft:hopper", 60),
                Map.entry("minecraft:observer", 75),
                Map.entry("minecraft:redstone_lamp", 80),
                Map.entry("minecraft:terracotta", 25),
                Map.entry("minecraft:white_terracotta", 30),
                Map.entry("minecraft:orange_terracotta", 30),
                Map.entry("minecraft:magenta_terracotta", 30),
                Map.entry("minecraft:light_blue_terracotta", 30),
                Map.entry("minecraft:yellow_terracotta", 30),
                Map.entry("minecraft:lime_terracotta", 30),
                Map.entry("minecraft:pink_terracotta", 30),
                Map.entry("minecraft:gray_terracotta", 30),
                Map.entry("minecraft:light_gray_terracotta", 30),
                Map.entry("minecraft:cyan_terracotta", 30),
                Map.entry("minecraft:purple_terracotta", 30),
                Map.entry("minecraft:blue_terracotta", 30),
                Map.entry("minecraft:brown_terracotta", 30),
                Map.entry("minecraft:green_terracotta", 30),
                Map.entry("minecraft:red_terracotta", 30),
                Map.entry("minecraft:black_terracotta", 30),
                Map.entry("minecraft:white_glazed_terracotta", 35),
                Map.entry("minecraft:orange_glazed_terracotta", 35),
                Map.entry("minecraft:magenta_glazed_terracotta", 35),
                Map.entry("minecraft:light_blue_glazed_terracotta", 35),
                Map.entry("minecraft:yellow_glazed_terracotta", 35),
                Map.entry("minecraft:lime_glazed_terracotta", 35),
                Map.entry("minecraft:pink_glazed_terracotta", 35),
                Map.entry("minecraft:gray_glazed_terracotta", 35),
                Map.entry("minecraft:light_gray_glazed_terracotta", 35),
                Map.entry("minecraft:cyan_glazed_terracotta", 35),
                Map.entry("minecraft:purple_glazed_terracotta", 35),
                Map.entry("minecraft:blue_glazed_terracotta", 35),
                Map.entry("minecraft:brown_glazed_terracotta", 35),
                Map.entry("minecraft:green_glazed_terracotta", 35),
                Map.entry("minecraft:red_glazed_terracotta", 35),
                Map.entry("minecraft:black_glazed_terracotta", 35)
        );
    }

    private static String findBuyPriceKey(String itemName) {
        return findPriceKey(itemName, buyPrices);
    }

    private static String findSellPriceKey(String itemName) {
        return findPriceKey(itemName, sellPrices);
    }

    /**
     * Linear scan that returns the first key itemNamesEqual accepts. If two stored keys match the
     * same name, HashMap iteration order decides which one is returned.
     */
    private static String findPriceKey(String itemName, Map<String, Integer> prices) {
        for (String key : prices.keySet()) {
            if (itemNamesEqual(itemName, key)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Names match when they are equal after normalizeItemName, or when their parts after the
     * namespace are equal and one side carries the moneymod namespace. Examples: Diamond and
     * minecraft:diamond both normalize to diamond; violet_sapphire and moneymod:violet_sapphire
     * match by path; foo:diamond and diamond do not match.
     */
    private static boolean itemNamesEqual(String first, String second) {
        String normalizedFirst = normalizeItemName(first);
        String normalizedSecond = normalizeItemName(second);
        if (normalizedFirst.equals(normalizedSecond)) {
            return true;
        }

        String pathFirst = stripNamespace(normalizedFirst);
        String pathSecond = stripNamespace(normalizedSecond);
        if (!pathFirst.equals(pathSecond)) {
            return false;
        }

        return normalizedFirst.startsWith("minecraft:")
                || normalizedSecond.startsWith("minecraft:")
                || normalizedFirst.startsWith("moneymod:")
                || normalizedSecond.startsWith("moneymod:");
    }

    /**
     * Returns the text after the first colon, or the whole string when there is none:
     * moneymod:violet_sapphire gives violet_sapphire.
     */
    private static String stripNamespace(String itemName) {
        int separator = itemName.indexOf(':');
        return separator >= 0 ? itemName.substring(separator + 1) : itemName;
    }

    /**
     * Returns the two violet sapphire items directly from ModContent, by full id or by bare path.
     * Anything else gets a linear scan of the item registry that accepts the first item whose full
     * id or path equals the normalized name, and air when none does. Because bare paths are
     * accepted, diamond finds minecraft:diamond, and a path shared by several namespaces resolves
     * to whichever item the registry yields first.
     */
    private static Item findItem(String itemName) {
        String searchName = normalizeItemName(itemName);

        if (searchName.equals("moneymod:violet_sapphire")
                || searchName.equals("violet_sapphire")) {
            return ModContent.VIOLET_SAPPHIRE;
        }

        if (searchName.equals("moneymod:violet_sapphire_block")
                || searchName.equals("violet_sapphire_block")) {
            return ModContent.VIOLET_SAPPHIRE_BLOCK_ITEM;
        }

        return BuiltInRegistries.ITEM.stream()
                .filter(item -> {
                    String registryName = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase(Locale.ROOT);
                    String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
                    return registryName.equals(searchName) || path.equals(searchName);
                })
                .findFirst()
                .orElse(Items.AIR);
    }

    /**
     * Builds the client list in the order of keys, skipping any key that does not resolve to an
     * item or has no price. The stored key is sent, not the registry id.
     */
    private static List<OpenShopPayload.ShopItem> createShopPayloadItems(List<String> keys, boolean buy) {
        ArrayList<OpenShopPayload.ShopItem> items = new ArrayList<>();
        for (String key : keys) {
            Item item = buy ? findBuyItem(key) : findSellItem(key);
            int price = buy ? getBuyPrice(key) : getSellPrice(key);
            if (item == Items.AIR || price < 0) {
                continue;
            }

            items.add(new OpenShopPayload.ShopItem(key, price));
        }
        return items;
    }

    private static String getItemKey(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * Trims, lowercases with the root locale and strips only a leading minecraft: prefix, so other
     * namespaces stay. For example, ' Minecraft:Oak_Log ' becomes oak_log. A null name throws
     * NullPointerException from trim.
     */
    private static String normalizeItemName(String itemName) {
        String normalized = itemName.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("minecraft:")) {
            return normalized.substring("minecraft:".length());
        }
        return normalized;
    }

    /**
     * Sorts by category rank, then by normalized name ignoring case. So oak_log (rank 0) comes
     * before stone (rank 1), and both come before redstone (rank 6), even though redstone contains
     * stone.
     */
    private static int compareShopKeys(String first, String second) {
        String normalizedFirst = normalizeItemName(first);
        String normalizedSecond = normalizeItemName(second);
        int category = Integer.compare(getCategoryRank(normalizedFirst), getCategoryRank(normalizedSecond));
        if (category != 0) {
            return category;
        }
        return normalizedFirst.compareToIgnoreCase(normalizedSecond);
    }

    /**
     * Runs substring tests in a fixed order where the first hit wins, so earlier groups take
     * precedence. redstone_lamp is rank 6 through redstone before stone is tested,
     * flowering_azalea_leaves is rank 0 through _leaves before flower, and polished_deepslate is
     * rank 1 through deepslate before polished. Ranks: 0 wood, 1 stone, 2 bricks, 3 glass, 4
     * concrete, 5 terracotta, 6 redstone parts, 8 materials and food, 9 decoration, 10 rare items,
     * 11 everything else.
     */
    private static int getCategoryRank(String itemName) {
        if (containsAny(itemName, "redstone", "repeater", "comparator", "piston", "observer", "hopper", "dropper", "dispenser", "lever", "rail")) {
            return 6;
        }
        if (containsAny(itemName, "elytra", "totem", "heavy_core", "enchanted_golden_apple")) {
            return 10;
        }
        if (containsAny(itemName, "oak_", "spruce_", "birch_", "jungle_", "acacia_", "dark_oak_", "mangrove_", "cherry_", "bamboo_", "crimson_", "warped_", "_log", "_wood", "_planks", "_stem", "_hyphae", "_sapling", "_leaves", "stick")) {
            return 0;
        }
        if (containsAny(itemName, "cobblestone", "stone", "deepslate", "andesite", "diorite", "granite", "tuff", "calcite", "basalt", "blackstone", "sandstone", "prismarine", "netherrack", "end_stone", "obsidian")) {
            return 1;
        }
        if (containsAny(itemName, "brick", "mud_brick", "polished", "tile")) {
            return 2;
        }
        if (containsAny(itemName, "glass")) {
            return 3;
        }
        if (itemName.contains("concrete")) {
            return 4;
        }
        if (itemName.contains("terracotta")) {
            return 5;
        }
        if (containsAny(itemName, "ore", "ingot", "nugget", "raw_", "emerald", "coal", "lapis", "quartz", "copper", "iron", "gold", "netherite", "amethyst", "sapphire", "beef", "chicken", "mutton", "cod", "salmon", "cookie", "melon", "pumpkin", "seed", "sugar", "cocoa", "kelp", "berry")) {
            return 8;
        }
        if (containsAny(itemName, "lantern", "chain", "flower", "pot", "painting", "banner", "candle", "wool", "carpet")) {
            return 9;
        }
        return 11;
    }

    /**
     * Plain substring test that returns true as soon as any needle occurs anywhere in value.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Estimates room for amount items in the 36 main slots: each empty slot counts as a full
     * stack, and each stack of the same item counts its free space. Example with glass (stack size
     * 64) and 100 wanted: a slot holding 40 glass frees 24, leaving 76, and one empty slot brings
     * that to 12, so one more suitable slot is needed.
     */
    private static boolean hasInventorySpace(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        int maxStack = new ItemStack(item).getMaxStackSize();
        // Only the main slots: add() never fills the armour or offhand slots.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) {
                remaining -= maxStack;
            } else if (stack.getItem() == item) {
                remaining -= Math.max(0, stack.getMaxStackSize() - stack.getCount());
            }

            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the items over in full stacks, so 130 glass with stack size 64 goes in as 64, 64 and
     * 2. Inventory.add decides where each stack lands.
     */
    private static void addItemToInventory(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        int maxStack = new ItemStack(item).getMaxStackSize();
        while (remaining > 0) {
            int give = Math.min(remaining, maxStack);
            player.getInventory().add(new ItemStack(item, give));
            remaining -= give;
        }
    }

    /**
     * Takes items slot by slot in container order until amount is reached, shrinking partial
     * stacks and clearing emptied slots explicitly.
     */
    private static void removeItemsFromInventory(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || stack.getItem() != item) {
                continue;
            }

            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (stack.isEmpty()) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Multiplies in long to detect overflow: 50 times 64 gives 3,200, while 2,000,000,000 times 2
     * exceeds Integer.MAX_VALUE and returns -1, which callers treat as too expensive.
     */
    private static int safeTotalPrice(int unitPrice, int amount) {
        long total = (long) unitPrice * amount;
        return total > Integer.MAX_VALUE ? -1 : (int) total;
    }

    /**
     * Styling helpers: success gives a green translated message and error a red one, and the shop
     * code uses error for its refusals.
     */
    private static Component success(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.GREEN);
    }

    private static Component error(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.RED);
    }

    /**
     * Creates the config folder on demand. A failed mkdirs is only logged; the FileWriter or
     * FileReader that follows then fails with an IOException, which its caller logs.
     */
    private static void ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LOGGER.warn("Konnte Ordner {} nicht erstellen", parent);
        }
    }

    /**
     * Lists the name and balance of every account in stored order, plus the raw active index from
     * the map with a default of 0. Unlike getActiveAccount, it does not range-check that index.
     */
    public static OpenAccountsPayload createAccountsPayload(ServerPlayer player) {
        List<OpenAccountsPayload.AccountEntry> list = new ArrayList<>();
        for (BankAccount account : getAccounts(player)) {
            list.add(new OpenAccountsPayload.AccountEntry(account.getName(), account.getBalance()));
        }
        return new OpenAccountsPayload(
                list,
                activeAccounts.getOrDefault(player.getUUID(), 0)
        );
    }
}
