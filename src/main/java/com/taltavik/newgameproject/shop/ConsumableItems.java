/*
 * Shop item that is unlocked on creation and upgrades through the parent; its savePurchased
 * records nothing.
 */
package com.taltavik.newgameproject.shop;

public class ConsumableItems extends Information {

    public ConsumableItems(String name, int type){
        super(name,type);
        unlock();
    }

    @Override
    public void upgrade(int type, String itemName) {
        super.upgrade(type, itemName);
    }

    @Override
    public void savePurchased() {
    }
}
