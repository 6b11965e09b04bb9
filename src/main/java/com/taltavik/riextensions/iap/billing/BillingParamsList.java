/*
 * addParam returns the list itself, so params chain: list.addParam(a).addParam(b).
 */
package com.taltavik.riextensions.iap.billing;

import java.util.ArrayList;

/**
 * The list of products or product-details params handed to the billing library's builders.
 */
public class BillingParamsList<T> extends ArrayList<T> {

    public BillingParamsList<T> addParam(T param) {
        add(param);
        return this;
    }
}
