/*
 * A single callback that receives a purchase message's title and text.
 */
package com.taltavik.riextensions.iap;

/**
 * Lets the game show purchase messages itself instead of the native dialog.
 */
public interface MessageListener {
    void showMessage(String title, String message);
}
