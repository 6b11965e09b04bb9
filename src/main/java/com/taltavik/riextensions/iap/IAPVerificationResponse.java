/*
 * Holds the result of verifying a purchase as a status string and a validity flag. Constructing
 * one logs both to analytics under ri_validateIapResponse right away, and IAP.isPurchaseFailed
 * compares the status against noInternetStatus.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class IAPVerificationResponse
{
    /**
     * The status strings are static, non-final fields set in the static block; isPurchaseFailed
     * compares them with equals, so their text is what matters.
     */
    public static String noInternetStatus;
    public static String invalidStatus;
    public static String serverFailedStatus;
    public static String validStatus;
    public static String exceptionStatus;
    public boolean isValid;
    public String responseStatus;

    public IAPVerificationResponse(final String responseStatus, final boolean isValid) {
        this.responseStatus = responseStatus;
        this.isValid = isValid;
        this.reportAnalytics();
    }

    /**
     * Analytics errors are caught and printed so they never escape the constructor.
     */
    public final void reportAnalytics() {
        try {
            final DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("responseStatus", this.responseStatus);
            dictionaryKeyValue.put("isValid", this.isValid);
            AnalyticsManager.logRiEvent("ri_validateIapResponse", dictionaryKeyValue, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        IAPVerificationResponse.noInternetStatus = "no_internet";
        IAPVerificationResponse.invalidStatus = "invalid_from_server";
        IAPVerificationResponse.validStatus = "valid_from_server";
        IAPVerificationResponse.serverFailedStatus = "server_response_failed";
        IAPVerificationResponse.exceptionStatus = "exception";
    }
}
