/*
 * A named amount, read from the Wallets array of the user-courses answer.
 */
package com.nornelin.math.zero.android.objects;

public class Wallet {
    private String name;
    private int amount;

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
