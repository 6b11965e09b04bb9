/*
 * Shop item that records itself as purchased every time it is unlocked, after the base unlock has
 * run.
 */
package com.taltavik.newgameproject.shop;

public class UtilitiesItems extends Information {
    public UtilitiesItems(String itemId, int itemType) {
        super(itemId, itemType);
    }

    @Override
    public void unlock() {
        super.unlock();
        savePurchased();
    }
}
