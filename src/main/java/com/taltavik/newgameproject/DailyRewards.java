/*
 * Holds a claimed flag; the static reset does nothing.
 */
package com.taltavik.newgameproject;

public class DailyRewards {
    public boolean isClaimed = false;

    public static void resetState() {

    }
}
