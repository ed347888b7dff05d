/*
 * Carries the new wallet balance over the event bus; the balance travels as a String, not as a
 * number.
 */
package com.lanmedor.sdk.data.eventbus;

/**
 * Fires when the wallet balance changed.
 */
public class WalletPointsEvent {
    private String currentBalance;

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }
}
