/*
 * Single-method callback interface whose implementers receive one String argument named store.
 */
package com.taltavik.gamemanager;

public interface PendingItemListener {

    public void onPendingItem(String store);

}
