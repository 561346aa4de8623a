/*
 * Splits one semicolon-separated transaction record into eight string fields once, at
 * construction. A record with fewer than eight fields throws ArrayIndexOutOfBoundsException there.
 */
package com.example.moneymod.client.gui;

public class TransactionEntry {

    private final String raw;

    private final String uuid;
    private final String player;

    private final String senderAccount;
    private final String receiverAccount;

    private final String amount;

    private final String date;
    private final String time;

    private final String balance;

    public TransactionEntry(String raw) {

        this.raw = raw;

        String[] parts = raw.split(";");

        this.uuid = parts[0];
        this.player = parts[1];

        this.senderAccount = parts[2];
        this.receiverAccount = parts[3];

        this.amount = parts[4];

        this.date = parts[5];
        this.time = parts[6];

        // Any field after the eighth is not stored. The status methods below test the raw record's
        // ending instead.
        this.balance = parts[7];
    }

    public String raw() {
        return raw;
    }

    public String uuid() {
        return uuid;
    }

    public String player() {
        return player;
    }

    public String senderAccount() {
        return senderAccount;
    }

    public String receiverAccount() {
        return receiverAccount;
    }

    public String amount() {
        return amount;
    }

    public String date() {
        return date;
    }

    public String time() {
        return time;
    }

    public String balance() {
        return balance;
    }

    public boolean refundPending() {
        // Each status check is a suffix match on the whole record. A record with no trailing
        // status field reports none of them, unless its balance text itself matches.
        return raw.endsWith(";PENDING");
    }

    public boolean refunded() {
        return raw.endsWith(";REFUNDED");
    }

    public boolean declined() {
        return raw.endsWith(";DECLINED");
    }

    public boolean outgoing() {
        // The direction comes only from a leading minus sign on the amount text.
        return amount.startsWith("-");
    }
}
