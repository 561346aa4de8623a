/*
 * Holds per-player economy state in four public, mutable maps keyed by player UUID: account lists,
 * an active-account number, shop history lines and daily transfer usage.
 */
package com.example.moneymod.account;

import com.example.moneymod.economy.EconomyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountSaveData {

    public Map<UUID, List<BankAccount>> accounts = new HashMap<>();

    public Map<UUID, Integer> activeAccounts = new HashMap<>();

    public Map<UUID, List<String>> shopHistory = new HashMap<>();

    public Map<UUID, EconomyManager.DailyTransferUsage> dailyTransferUsage = new HashMap<>();

}
