/*
 * Keeps the diamond balance in a static field, mirrored to Storage under WALLET_DATA as decimal
 * text. loadBalance is expected to run before the balance is used. spend and add change the
 * balance, persist it at once, then report the event through WalletEvents; a failure there is only
 * printed.
 */
package com.taltavik.riextensions.energy;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.utilities.Storage;

public class DiamondWallet {
    public static int balance = 0;
    public static final String WALLET_DATA = "currentDiamonds";

    public static void loadBalance(String defaultDiamond) {
        // parseInt throws NumberFormatException when the stored or default text is not an integer.
        balance = Integer.parseInt(Storage.getString(WALLET_DATA, defaultDiamond));
    }

    public static void spend(int count, String where) {
        // The balance is not checked here; the purchase screen compares it with the price before
        // calling.
        balance -= count;
        saveBalance();
        trackSpend(where, count);
    }

    public static void add(int count, String how, String whereItWent) {
        balance += count;
        saveBalance();
        trackAdd(whereItWent, count, how);
    }

    public static void saveBalance() {
        Storage.putString(WALLET_DATA, balance + "");
    }

    public static void trackAdd(String where, int count, String how) {
        try {
            WalletEvents.logCurrencySource(where, count, ExtensionGDX.clientInterface.getEventTag() + "", "diamond");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSpend(String where, int count) {
        try {
            WalletEvents.logCurrencySink(where, count, ExtensionGDX.clientInterface.getEventTag() + "", "diamond");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
