/*
 * Holds one account's name, balance, savings flag and a text history that grows at the front.
 */
package com.example.moneymod.account;

import java.util.ArrayList;
import java.util.List;

/**
 * A named account with its balance and its own transaction history, newest entry first. Saved and
 * loaded with Gson as part of AccountSaveData.
 */
public class BankAccount {
    private String name;
    private long balance;
    private boolean savings;
    /**
     * Created together with the object; getTransactionHistory hands out this same list rather than
     * a copy.
     */
    private final List<String> transactionHistory = new ArrayList<>();

    public BankAccount(String name, long balance) {
        this.name = name;
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public boolean isSavings() {
        return savings;
    }

    public void setSavings(boolean savings) {
        this.savings = savings;
    }

    /**
     * The live list: callers trim it and change its entries in place.
     */
    public List<String> getTransactionHistory() {
        return transactionHistory;
    }

    public void addTransaction(String entry) {
        // Inserting at index 0 keeps the newest entry first, and every insert shifts all older
        // entries along, so the cost grows with the history's length.
        transactionHistory.add(0, entry);
    }
}
