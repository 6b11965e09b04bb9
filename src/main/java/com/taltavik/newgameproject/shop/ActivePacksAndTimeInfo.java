/*
 * Holds one pack's label, name, expiry time and display state; each instance takes the next number
 * from a shared static counter that starts at 1200.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

public class ActivePacksAndTimeInfo {
    public static int idCounter = 1200;
    public long activeUntil;
    public long lastShownTime = -999l;
    public String label,packName;
    public int index;
    public boolean shownAfterView;
    public ActivePacksAndTimeInfo(String label, long activeUntil, String packName){
        this.label = label;
        this.activeUntil = activeUntil;
        this.packName = packName;
        index = idCounter++;
        // The flag is stored as text per pack name; a missing key reads as "false".
        shownAfterView = Boolean.parseBoolean(Storage.getString("shownAfterViewGmply_"+packName,"false"));
    }
}
