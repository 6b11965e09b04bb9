/*
 * Holds a static list of pending messages that clearPending empties and then sets to null; show
 * takes a message and type but does nothing.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

public class MessageNotificationOnGUIPurchase {
    public static ArrayList pendingMessages = new ArrayList();
    public boolean shown = false;

    public static void clearPending() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        pendingMessages = null;
    }

    public static void show(String str, int type) {
    }
}
