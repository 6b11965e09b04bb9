/*
 * Stateless string helper for price display.
 */
package com.taltavik.riextensions;

/**
 * Price text helpers.
 */
public class PriceUtils {

    /**
     * Drops a zero fraction from a store price, so "$4.00" becomes "$4" and "$4.99" stays.
     */
    public static String formatPrice(String price) {
        if (price == null) {
            return "";
        }
        String trimmed = price.trim();
        // Only an exact tail counts: "4,00" becomes "4", but "4,00 €" is kept whole because trim
        // leaves the currency sign last; null gives an empty string.
        if (trimmed.endsWith(".00") || trimmed.endsWith(",00")) {
            return trimmed.substring(0, trimmed.length() - 3);
        }
        return trimmed;
    }
}
