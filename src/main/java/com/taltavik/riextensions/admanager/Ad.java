/*
 * Abstract base class for one ad from a provider. Subclasses implement caching, showing and
 * cancelling an ad, and report whether it was shown. The base class keeps the ad's metadata: how
 * long caching took, the failure code and reason, and network and unit identifiers.
 */
package com.taltavik.riextensions.admanager;

public abstract class Ad {
    private long cacheAdStartTime = 0;
    private long cacheAdEndTime = 0;
    public String networkName = "not_set";
    private String failureCode = "NA";
    private String failureReason = "NA";
    public String adUnitID = "NA";
    public String responseID = null;
    public int timeOut = 0;
    public String mediationNetwork = "NA";

    public abstract boolean cacheAd(String adProviderID, String spotName);

    public abstract void showAd(String spotName);

    public abstract void cancelAd();

    public abstract boolean isShown();


    public String getUndisplayedCacheDirectory()
    {
        return null;
    }
    /**
     * Returns the caching time in seconds. Call setCacheAdStartTime before caching and
     * setCacheAdEndTime after it. For example, an end 1500 ms after the start gives 1.5.
     */
    public float getCacheDurationTimeInSeconds()
    {
        return (cacheAdEndTime - cacheAdStartTime)/1000.0f;
    }
    public void setCacheAdStartTime()
    {
        cacheAdStartTime = System.currentTimeMillis();
    }
    public void setCacheAdEndTime()
    {
        cacheAdEndTime = System.currentTimeMillis();
    }

    /**
     * The code is stored as the text of a float, so an input of 3 is stored as "3.0".
     */
    public void setFailureCode(float failureCode) {
        this.failureCode =""+ failureCode;
    }
    public String getFailureCode()
    {
        return failureCode;
    }
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }
    public String getFailureReason()
    {
        return failureReason;
    }
    public String getStoreUrl() {
        return "";
    }
}
