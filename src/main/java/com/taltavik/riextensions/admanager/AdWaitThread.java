/*
 * Waits for a spot's in-progress download and then shows it; spot must be set before start. While
 * adCache holds the String marker, it polls every second. It returns silently if the spot is or
 * becomes empty, and otherwise calls showAdAsync.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

class AdWaitThread extends Thread {

    public String spot;

    public void run() {
        try {
            if (AdManager.getAdCache().get(spot) instanceof String) { //a string means ad is being cached
                Debug.log("Admanager:" + spot + ": (waiting for download to finish)");
            }
            while (AdManager.getAdCache().get(spot) != null && AdManager.getAdCache().get(spot) instanceof String) { //wait for ad to download, check every second
                Utility.sleepMillis(1000);
            }
            if (AdManager.getAdCache().get(spot) == null) {
                return; //download failed
            }
            AdManager.showAdAsync(spot);
        } catch (Exception e) {
            // An error is reported to the listener as a closed ad, through the event executor.
            if (AdManager.getEventListener() != null) {
                AdManager.notifyListener();
            }
            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logError("AdManager->showAd->thread:" + spot, e);
        }
    }
} // END class AdWaitThread
