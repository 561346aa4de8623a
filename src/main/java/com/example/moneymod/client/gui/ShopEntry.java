/*
 * Wraps one semicolon-separated shop record whose fields, by position, are type, item id, amount,
 * price, date, time and balance. The split is done once in the constructor. The accessors index
 * into it without checks, so callers need valid() first or risk an ArrayIndexOutOfBoundsException.
 */
package com.example.moneymod.client.gui;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ShopEntry {

    private final String raw;

    private final String[] parts;

    public ShopEntry(String raw) {

        this.raw = raw;

        this.parts = raw.split(";");
    }

    public String raw() {
        return raw;
    }

    // =========================
    // VALIDATION
    // =========================

    public boolean valid() {

        // String.split drops trailing empty fields, so a record ending in an empty balance counts
        // only six parts and fails here.
        return parts.length >= 7;
    }

    // =========================
    // TYPE
    // =========================

    public boolean buy() {

        return parts[0].equals(
                "BUY"
        );
    }

    public boolean sell() {

        return parts[0].equals(
                "SELL"
        );
    }

    // =========================
    // ITEM
    // =========================

    public String itemId() {

        return parts[1];
    }

    public int amount() {

        // The numeric getters parse on every call and throw NumberFormatException on non-numeric
        // text.
        return Integer.parseInt(
                parts[2]
        );
    }

    // =========================
    // PRICE
    // =========================

    public int price() {

        return Integer.parseInt(
                parts[3]
        );
    }

    // =========================
    // DATETIME
    // =========================

    public String date() {

        return parts[4];
    }

    public String time() {

        return parts[5];
    }

    // =========================
    // BALANCE
    // =========================

    public long balance() {

        return Long.parseLong(
                parts[6]
        );
    }

    // =========================
    // ITEM LOOKUP
    // =========================

    public Item item() {

        // Throws NoSuchElementException when the parsed id is not in the item registry.
        Identifier id =
                Identifier.parse(
                        itemId()
                );

        return BuiltInRegistries.ITEM
                .get(id)
                .orElseThrow()
                .value();
    }
}
