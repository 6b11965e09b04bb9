/*
 * Sends currency sink and currency source events to AnalyticsManager, each carrying place, level,
 * count and currency under fixed keys. Both helpers catch and print any exception, so an analytics
 * failure never reaches the caller.
 */
package com.taltavik.riextensions.energy;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class WalletEvents
{
    public class Events
    {
    }
    
    public class Parameters
    {
    }
    
    /**
     * Both methods fill the same four keys and differ only in the event name, currencySink or
     * currencySource; the false argument is passed through to logEvent unchanged.
     */
    public static void logCurrencySink(final String place, final int count, final String level, final String currency) {
        try {
            final DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<String, String>();
            dictionaryKeyValue.put("place", place);
            dictionaryKeyValue.put("level", level);
            // count is stored as text, so 5 becomes the string 5, because the dictionary is typed
            // String to String.
            dictionaryKeyValue.put("count", "" + count);
            dictionaryKeyValue.put("currency", currency);
            AnalyticsManager.logEvent("currencySink", dictionaryKeyValue, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void logCurrencySource(final String place, final int count, final String level, final String currency) {
        try {
            final DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<String, String>();
            dictionaryKeyValue.put("place", place);
            dictionaryKeyValue.put("count", "" + count);
            dictionaryKeyValue.put("level", level);
            dictionaryKeyValue.put("currency", currency);
            AnalyticsManager.logEvent("currencySource", dictionaryKeyValue, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
