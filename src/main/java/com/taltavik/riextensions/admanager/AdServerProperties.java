/*
 * Each instance is the mutable state of one network in one spot. Other code reads timeout and
 * adUnitId and changes cacheCount, ignored and unfilled. withSpot must run before the count
 * methods, since the preference key is built from spot. persistCount and resetCount do nothing
 * unless the count is kept across sessions.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Utility;

/**
 * One network of an ad waterfall: its name ("admob", "serverside"...), the seconds it may take to
 * load, its ad unit, and how many more loads it gets (cacheCount) before the waterfall skips it.
 * A network whose count must outlive the session (resetCacheCountOnExit false) keeps it in the
 * extension prefs.
 */
public class AdServerProperties {
    public final String name;
    public final int timeout;
    public final String adUnitId;
    public final int defaultCacheCount;
    public int cacheCount;
    /** The count is used up: skipped by the first pass of the waterfall. */
    public boolean ignored;
    /** Gave no ad in the first pass of the current waterfall. */
    public boolean unfilled;
    /**
     * Empty until withSpot, which makes label equal to name and leaves a double underscore in the
     * count key.
     */
    public String spot = "";
    public String label;
    public boolean resetCacheCountOnAppExit = true;

    public AdServerProperties(String name, int timeout, int cacheCount, String adUnitId) {
        this.name = name;
        this.timeout = timeout;
        this.cacheCount = cacheCount;
        this.defaultCacheCount = cacheCount;
        this.adUnitId = adUnitId;
        // label starts as name and only withSpot changes it, e.g. name admob with spot menu gives
        // admob@menu.
        this.label = name;
    }

    /** Binds the network to its spot, and takes up the count left from earlier sessions if it is kept. */
    public AdServerProperties withSpot(String spot, boolean resetCacheCountOnAppExit) {
        this.spot = spot;
        this.resetCacheCountOnAppExit = resetCacheCountOnAppExit;
        this.label = spot.isEmpty() ? name : name + "@" + spot;
        if (!resetCacheCountOnAppExit) {
            try {
                // With nothing stored, the default is passed as text and parsed back, e.g. default
                // 3 gives "3" and then 3.
                cacheCount = Integer.parseInt(Utility.getExtensionString(getCountKey(), "" + defaultCacheCount));
            } catch (NumberFormatException e) {
                // A stored value that is not a number falls back to the default instead of failing
                // setup.
                cacheCount = defaultCacheCount;
            }
            // ignored is set here only for kept counts; for session counts it keeps whatever value
            // it had.
            ignored = cacheCount <= 0;
        }
        return this;
    }

    public String getCountKey() {
        // Spot and name together make the key, so one network in two spots keeps two separate
        // counts, e.g. ri_adCacheCount_menu_admob.
        return "ri_adCacheCount_" + spot + "_" + name;
    }

    public void persistCount() {
        if (!resetCacheCountOnAppExit) {
            // Writes cacheCount as it is now, zero or negative included, and withSpot later reads
            // such a value as ignored.
            Utility.putExtensionString(getCountKey(), "" + cacheCount);
        }
    }

    /** The count is back at its default: the stored one goes. */
    public void resetCount() {
        if (!resetCacheCountOnAppExit) {
            Utility.removeExtensionPref(getCountKey());
        }
    }
}
