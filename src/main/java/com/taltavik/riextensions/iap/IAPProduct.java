/*
 * A plain data holder for one store product. The constructor fills the base details, and the
 * free-trial and recurring-price fields keep their defaults until other code sets them.
 */
package com.taltavik.riextensions.iap;

/**
 * A store product with its localised details. purchase is set while the user owns it.
 */
public class IAPProduct {
    public String productName;
    public String productId;
    public String description;
    public String price;
    public String currencyCode;
    public IAPPurchase purchase;
    public String productType;
    public long priceAmountMicros;
    public String currencySymbol;

    public boolean hasFreeTrial;
    public int freeTrialDays;
    public boolean freeTrialEligible;
    public String recurringPrice;
    public String billingPeriodUnit;

    public IAPProduct(String productName, String productId, String description, String price, String currencyCode,
                      IAPPurchase purchase, String productType, long priceAmountMicros, String currencySymbol) {
        this.productName = productName;
        this.productId = productId;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.purchase = purchase;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.currencySymbol = currencySymbol;
    }

    /**
     * The product as "name@productId@description@price@currencyCode".
     */
    public String getInfoString() {
        // Fields are joined unescaped, e.g. Coins@coins_100@100 coins@$0.99@USD. A null field
        // prints as "null", and an '@' inside a field adds an extra part for anyone splitting the
        // string.
        return productName + "@" + productId + "@" + description + "@" + price + "@" + currencyCode;
    }

    @Override
    public String toString() {
        return getInfoString();
    }
}
