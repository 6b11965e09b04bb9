/*
 * Wraps the Google Play Billing client behind static, blocking calls: each operation starts an
 * asynchronous billing request, then polls a one-element array flag that the callback sets, until
 * the answer arrives. initialize builds the client and connects it. buyProduct then drives a
 * purchase from the product-details lookup, through the launched billing flow, to a dialog and
 * analytics. syncPurchases replays owned in-app and subscription purchases and acknowledges any
 * not yet acknowledged. Three shared concurrent dictionaries keyed by product id hold owned
 * purchases, purchases that failed verification or acknowledgement, and purchases awaiting
 * consumption; purchaseInProgress with the listener's awaiting state allows one purchase flow at a
 * time.
 */
package com.taltavik.riextensions.iap.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.ActiveSubscriptionInfo;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IapUtil;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;

import java.util.List;

/**
 * All members are static, so state is shared process-wide; initialize must run before any call
 * that touches billingClient or the dictionaries, which are null until then.
 */
public class InAppBillingImpl {

    /**
     * Null until initialize and again after endConnection; every query, acknowledge, consume and
     * launch call dereferences it.
     */
    public static BillingClient billingClient;
    /**
     * Registered as the client's purchase listener in initialize; buyProduct hands it one callback
     * per flow and resets it when the flow ends.
     */
    public static PurchaseUpdatesListener purchaseUpdatesListener;
    /**
     * Maps a product id to the billing Purchase sent for consumption; the entry is added before
     * consumeAsync and removed only when consumption returns OK, so its presence blocks a repeat
     * consume and keeps addGlobalPurchase from re-adding that product.
     */
    public static DictionaryKeyValueConcurrent consumablePurchases;
    /**
     * Product id to IAPPurchase for purchases that failed local verification or acknowledgement;
     * acknowledgePurchase removes an entry once acknowledgement is not reported as service
     * unavailable.
     */
    public static DictionaryKeyValueConcurrent unverifiedPurchases;
    /**
     * Product id to IAPPurchase for purchases treated as owned; createIAPProduct reads it to
     * attach an existing purchase to a product, and buyProduct reads it on the already-owned path.
     */
    public static DictionaryKeyValueConcurrent globalPurchases;
    public static IAP.PendingPurchases pendingPurchases;
    /**
     * Counts startConnection tries in initialize, capped at three.
     */
    public static int connectionAttempts;
    /**
     * Written from the billing setup callbacks through setReady; it becomes true only after a
     * setup result with response code OK.
     */
    public static boolean ready;
    /**
     * Set for the duration of buyProduct; together with the listener's awaiting state it rejects a
     * second concurrent purchase.
     */
    public static boolean purchaseInProgress;

    /**
     * Buys a subscription through buyProduct; any exception escaping it becomes a response with
     * code 105 and no purchase.
     */
    public static IAPPurchaseResponse purchaseSubscription(String skuID, boolean showWaitDialog) {
        try {
            return buyProduct(skuID, BillingClient.ProductType.SUBS, showWaitDialog);
        } catch (Exception e) {
            e.printStackTrace();
            return new IAPPurchaseResponse(null, 105, null);
        }
    }

    public static void syncPurchases() {
        syncPurchases(true);
    }

    /**
     * Queries owned in-app and subscription purchases in two independent asynchronous requests and
     * reconciles them into the dictionaries. An already acknowledged purchase goes straight into
     * globalPurchases. An unacknowledged one must first pass IapUtil.verifyPurchase and then be
     * acknowledged; otherwise it lands in unverifiedPurchases and is skipped. Pending in-app
     * purchases are only logged.
     */
    public static void syncPurchases(boolean showProgressDialog) {


        // One-element array so the anonymous listener can write it; only the in-app callback
        // clears it, and the method checks it once after both requests are issued.
        final boolean[] waiting = {showProgressDialog};

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (Utility.isMainThread()) {
                    log("Is on Main Thread...");
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                    log("Billing Has Purchases = " + purchases.size());
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        // Only the first product id of each purchase is used, matching
                        // createIAPPurchase.
                        String productId = purchase.getProducts().get(0);
                        // Details are fetched before the state check so a matching product can
                        // supply name and description; this blocks inside queryProductDetails
                        // until its details callback fires.
                        IAPProduct prod[] = queryInAppProducts(new String[]{productId});

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            IAPPurchase p = createIAPPurchase(purchase, BillingClient.ProductType.INAPP);
                            IAPProduct product = null;
                            // queryProductDetails keeps the order of the requested ids and fills
                            // missing ones with null, so index 0 is checked both for null and for
                            // the expected id.
                            if (prod.length > 0 && prod[0] != null && prod[0].productId.equals(productId)) {
                                product = prod[0];
                            }

                            if (product != null) {
                                p.setProductInfo(product.productName, product.description);
                            }
                            if (!purchase.isAcknowledged()) {  //-- Acknowledge purchases that are not acknowledged, verify if its verified and able to give rewards
                                log("purchase is not verified :" + purchase);

                                if (IapUtil.verifyPurchase(p, p.itemType, false).isValid) {
                                    log("purchase is verified And Ready to be fulfilled:" + purchase);
                                    // Acknowledges through acknowledgePurchase without a progress
                                    // dialog; only a true result plus known product details lets
                                    // the purchase be tracked as finished.
                                    boolean acknowledged = verifyPurchase(p, purchase, false);
                                    if (acknowledged && product != null) {
                                        product.purchase = p;
                                        IapUtil.trackPurchaseFinished(product);
                                    } else {
                                        log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        addUnverifiedPurchase(p);
                                        continue;
                                    }
                                } else {
                                    log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                    addUnverifiedPurchase(p);
                                    continue;
                                }
                            } else {
                                log("purchase is acknowledged :" + purchase.getProducts().get(0));
                            }

                            // Both previously acknowledged purchases and ones acknowledged just
                            // now reach this point.
                            log("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                            // addGlobalPurchase ignores products currently present in
                            // consumablePurchases.
                            addGlobalPurchase(p.productId, p);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            log("Purchase is Pending :" + purchase);
                        }

                    }
                }
                // Cleared even when the response is not OK or the list is empty.
                waiting[0] = false;
            }
        });

        QueryPurchasesParams queryPurchasesParams1 = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams1, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (Utility.isMainThread()) {
                    log("Subs Response on Main thread....");
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                    // The active-subscription dictionary is rebuilt only when the query succeeds
                    // with at least one purchase; an error or an empty result leaves earlier
                    // entries in place.
                    IAP.purchaseDictionary.clear();
                    for (int i = 0; i < purchases.size(); i++) {

                        Purchase purchase = purchases.get(i);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            // Add active subscription info to the purchase dictionary
                            for (String productId : purchase.getProducts()) {
                                // Every product id of a purchased subscription is recorded here
                                // before verification, so a subscription that later fails
                                // verification still appears in IAP.purchaseDictionary.
                                ActiveSubscriptionInfo activeSubscriptionInfo = new ActiveSubscriptionInfo(productId);
                                IAP.purchaseDictionary.put(productId, activeSubscriptionInfo);
                            }

                            IAPPurchase p = createIAPPurchase(purchase, BillingClient.ProductType.SUBS);
                            if (!purchase.isAcknowledged()) {  //-- Acknowledge purchases that are not acknowledged, verify if its verified and able to give rewards
                                log("purchase is not acknowledged :" + purchase);
                                if (IapUtil.verifyPurchase(p, p.itemType, false).isValid) {
                                    log("purchase is verified :" + purchase);
                                    boolean acknowledged = verifyPurchase(p, purchase, false);
                                    String productId = purchase.getProducts().get(0);
                                    // Subscription details are looked up only after
                                    // acknowledgement is attempted and are used for tracking; a
                                    // missing or mismatching product sends the purchase to
                                    // unverifiedPurchases even when acknowledgement succeeded.
                                    IAPProduct[] prods = querySubscriptionProducts(new String[]{productId});
                                    if (acknowledged && prods.length > 0) {
                                        IAPProduct product = prods[0];
                                        if (product != null && product.productId.equals(productId)) {
                                            product.purchase = p;
                                            IapUtil.trackPurchaseFinished(product);
                                        } else {
                                            log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                            addUnverifiedPurchase(p);
                                            continue;
                                        }
                                    } else {
                                        log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        addUnverifiedPurchase(p);
                                        continue;
                                    }
                                } else {
                                    log("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                    addUnverifiedPurchase(p);
                                    continue;
                                }
                            } else {
                                log("purchase is acknowledged :" + purchase);
                            }

                            log("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                            addGlobalPurchase(p.productId, p);
                        }
                    }
                }
            }
        });

        // Sleeps a single 32 ms when the in-app callback has not yet cleared the flag; it does not
        // loop, and the subscription callback is never waited for.
        if (waiting[0]) {
            Utility.sleepMillis(32);
        }
    }

    /**
     * Same sync with the flag off; buyProduct calls it on the already-owned path when no stored
     * purchase is found.
     */
    public static void syncPurchasesQuietly() {
        syncPurchases(false);
    }

    public static IAPProduct[] queryInAppProducts(String[] skus) {
        return queryProductDetails(skus, BillingClient.ProductType.INAPP);
    }

    /**
     * Looks up details for all ids in one request and blocks, polling every 32 ms, until the
     * callback sets completed. The returned array has the same length and order as skus, with null
     * wherever no details came back. For example, requesting {"a","b"} when only "b" is known
     * yields {null, productB}; on a non-OK response every entry is null.
     */
    public static IAPProduct[] queryProductDetails(String[] skus, final String productType) {

        final ArrayList skuDetails = new ArrayList();
        final boolean[] completed = {false};

        BillingParamsList productList = new BillingParamsList();
        for (int i = 0; i < skus.length; i++) {
            // Appending an empty string turns a null id into the text "null" instead of passing
            // null to the builder.
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skus[i] + "")
                    .setProductType(productType)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // The list is read before the response code is checked, but it is only walked when
                // the code is OK.
                List<ProductDetails> results = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    for (int i = 0; i < results.size(); i++) {
                        ProductDetails details = results.get(i);
                        IAPProduct iapProduct = createIAPProduct(details.getProductId(), results.get(i), productType);
                        // Fills trial and recurring-price fields; in-app details carry no
                        // subscription offers, so for them this returns without changes.
                        applyProductDetails(details, iapProduct);
                        skuDetails.add(iapProduct);

                    }
                }
                completed[0] = true;
            }
        });

        // Busy-waits with no timeout; the method does not return until the billing client invokes
        // the callback.
        while (!completed[0]) {
            Utility.sleepMillis(32);
        }

        IAPProduct[] result = new IAPProduct[skus.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = findProduct(skus[i], skuDetails);
        }
        return result;
    }

    public static IAPProduct[] querySubscriptionProducts(String[] skus) {
        return queryProductDetails(skus, BillingClient.ProductType.SUBS);
    }

    public static void setPendingPurchases(IAP.PendingPurchases ppurchases) {
        pendingPurchases = ppurchases;
    }

    /**
     * Returns the value it stores so the call can be used inline.
     */
    public static boolean setReady(boolean status) {
        ready = status;
        return status;
    }

    /**
     * Only subscription pricing is applied; products with no subscription offers are left
     * unchanged.
     */
    public static void applyProductDetails(ProductDetails details, IAPProduct iapProduct) {
        applySubscriptionPricing(details, iapProduct);
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static DictionaryKeyValueConcurrent getConsumablePurchases() {
        return consumablePurchases;
    }

    /**
     * Performs only the acknowledgement step, since the checks happen earlier through
     * IapUtil.verifyPurchase. The flag is passed through to choose whether a progress dialog is
     * shown.
     */
    public static boolean verifyPurchase(IAPPurchase purchase, Purchase originalPurchase, boolean showProgressDialog) {
        boolean acknowledged = acknowledgePurchase(purchase.productId, originalPurchase, showProgressDialog);
        return acknowledged;
    }

    /**
     * Acknowledges a purchase and blocks until the callback answers or 60 seconds pass. The result
     * starts true and turns false only when the callback reports SERVICE_UNAVAILABLE. Any other
     * response code, a timeout, a purchase not in PURCHASED state or an exception all yield true.
     * On true the product is removed from unverifiedPurchases; on false an acknowledge-failed
     * analytics event is logged.
     */
    public static boolean acknowledgePurchase(String skuName, Purchase purchase, boolean realTimePurchase) {
        final boolean[] responseResult = {true};
        // Set once an answer is known, either by the callback or directly when no acknowledgement
        // request is needed.
        final boolean[] responsesss = {false};
        // Keeps "timeout" if the callback never runs; the callback replaces it with
        // "code-debugMessage", which goes into the failure analytics event.
        final String[] responseString = {"timeout"};
        ProgressDialog progressDialog = null;
        try {
            if (realTimePurchase) {
                // Dialog failures are swallowed so acknowledgement still proceeds without visible
                // progress.
                try {
                    progressDialog = new ProgressDialogAndroid();
                    progressDialog.setMessage("Verifying Purchase...");
                    progressDialog.setVisible(true);
                } catch (Exception ignored) {
                }
                log("Purchase is a real time purchase");
            } else {
                log("Purchase is a not a real time purchase");
            }
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    responseString[0] = billingResult.getResponseCode() + "-" + billingResult.getDebugMessage();
                    log("purchase ack response :" + responseString[0]);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                        responseResult[0] = true;
                    } else {
                        responseResult[0] = false;
                    }
                    responsesss[0] = true;
                    log("purchase ack on response " + purchase.isAcknowledged());
                }
            };

            // Polling every 50 ms up to 60000 ms gives at most 1200 sleeps before giving up.
            final int timeout = 60000;
            int timePassed = 0;
            int checkEvery = 50;
            log("PURCHASE STATE: " + purchase.getPurchaseState());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                log("PURCHASE STATE IS PURCHASED: " + purchase.getPurchaseState());
                if (!purchase.isAcknowledged()) {
                    log("purchase is not ack " + purchase);

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                } else {
                    // An already acknowledged purchase counts as success without sending a
                    // request.
                    responseResult[0] = true;
                    responsesss[0] = true;
                }
            } else {
                // A purchase in any state other than PURCHASED, such as pending, is not
                // acknowledged; it counts as done with the result still true.
                log("purchase is Already ack " + purchase);
                responsesss[0] = true;
            }

            // Stops at the first of response or timeout; timePassed adds up the requested sleeps
            // rather than measured time.
            while (!responsesss[0] && timePassed < timeout) {
                timePassed += checkEvery;
                Utility.sleepMillis(checkEvery);
            }
            // The dialog is closed before the result is handled, on both answer and timeout.
            if (progressDialog != null) {
                progressDialog.setVisible(false);
                progressDialog.dismiss();
            }

            try {
                if (responseResult[0]) {
                    unverifiedPurchases.remove(skuName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any exception above, including one from a null billingClient, returns true and skips
            // the failure event.
            e.printStackTrace();
            return true;
        }

        try {
            // Only the SERVICE_UNAVAILABLE outcome reaches this analytics event.
            if (!responseResult[0]) {
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                parameters.put("productId", skuName);
                parameters.put("productTransactionId", purchase.getOrderId());
                parameters.put("isInternetConnected", Utility.isNetworkConnected());
                parameters.put("acknowledgementResponse", responseString[0]);
                AnalyticsManager.logRiEvent("ri_iap_acknowledge_failed", parameters, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseResult[0];
    }

    /**
     * Records a purchase as owned unless the product is currently awaiting consumption; a later
     * put for the same id replaces the earlier entry. Exceptions, such as from dictionaries not
     * yet created, are printed and ignored.
     */
    public static void addGlobalPurchase(String purchaseName, IAPPurchase purchase) {
        try {
            if (!consumablePurchases.containsKey(purchaseName)) {
                globalPurchases.put(purchaseName, purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by product id, so a second unverified purchase of the same product overwrites the
     * first.
     */
    public static void addUnverifiedPurchase(IAPPurchase purchase) {
        try {
            unverifiedPurchases.put(purchase.productId, purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes a purchase so the product can be bought again. The first product id is marked in
     * consumablePurchases and dropped from globalPurchases before the asynchronous consume starts.
     * The marker is cleared only on an OK response, so without force a product whose earlier
     * consume failed or is still running is not consumed again.
     */
    public static void consumePurchase(Purchase purchase, boolean force) {
        String productName = purchase.getProducts().get(0);
        if (!consumablePurchases.containsKey(productName) || force) {// Do not consume the same product again if not forced.

            log("<<GlobalPurchaseDict>> Removing from Dict: " + productName);
            // Marking before the request means a sync running during consumption will not put the
            // product back into globalPurchases.
            consumablePurchases.put(productName, purchase);
            IAPPurchase removed = (IAPPurchase) globalPurchases.remove(productName);
            if (removed != null) {
                log("Removed Complete...." + productName);
            } else {
                log("Removed Failed...." + productName);
            }

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    log("Purchase Consume Response : " + billingResult.getResponseCode() + "-" + billingResult.getDebugMessage() + "- ID :" + productName + " Token : " + purchaseToken);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        InAppBillingImpl.getConsumablePurchases().remove(productName);
                    }
                }
            };

            log("Purchase Consume Ack Status : " + purchase.isAcknowledged());
            billingClient.consumeAsync(consumeParams, listener);
        } else {
            log("Purchase is Already Consumed: " + productName);
        }
    }

    /**
     * Converts an ISO 8601 duration such as "P7D" into days, counting 7 per week, 30 per month and
     * 365 per year. All digits are joined into one number, and the first non-digit after "P" picks
     * the unit; "P2W" gives 14 and "P1M" gives 30. Null, strings not starting with "P", bodies
     * with no digits (parseInt of an empty string throws) and unknown unit letters all return 0.
     */
    public static int parseDurationDays(String isoDuration) {
        if (isoDuration == null || !isoDuration.startsWith("P")) return 0;

        String body = isoDuration.substring(1);
        int value = 0;

        try {
            value = Integer.parseInt(body.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }

        char unit = body.replaceAll("[0-9]", "").charAt(0);

        switch (unit) {
            case 'D':
                return value;
            case 'W':
                return value * 7;
            case 'M':
                return value * 30;
            case 'Y':
                return value * 365;
            default:
                return 0;
        }
    }

    /**
     * Fills trial and recurring-price fields from the first offer that has any pricing phase, then
     * stops. Within that offer a zero-micros phase counts as the free trial and any other as the
     * real payment; when several qualify, the last one wins. Example: phases [0 micros over P7D,
     * paid over P1M] set hasFreeTrial, freeTrialDays 7, the paid phase's formatted price and
     * billingPeriodUnit "month". Exceptions, including from parseBillingPeriod, are printed and
     * keep the fields already set.
     */
    public static void applySubscriptionPricing(ProductDetails details, IAPProduct iapProduct) {

        try {
            List<ProductDetails.SubscriptionOfferDetails> allOffers = details.getSubscriptionOfferDetails();

            // Billing returns no subscription offers for in-app products, so they leave here
            // unchanged.
            if (allOffers == null) {
                return;
            }

            for (ProductDetails.SubscriptionOfferDetails offer : allOffers) {
                ProductDetails.PricingPhase freeTrial = null;
                ProductDetails.PricingPhase realPayment = null;

                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() == 0) {
                        freeTrial = phase;
                    } else {
                        realPayment = phase;
                    }
                }

                if (freeTrial != null) {
                    iapProduct.hasFreeTrial = true;
                    iapProduct.freeTrialDays = parseDurationDays(freeTrial.getBillingPeriod());
                    // Set whenever a trial phase exists; no per-user eligibility check is made
                    // here.
                    iapProduct.freeTrialEligible = true;
                }

                if (realPayment != null) {
                    iapProduct.recurringPrice = realPayment.getFormattedPrice();
                    iapProduct.billingPeriodUnit = parseBillingPeriod(realPayment.getBillingPeriod()).unit;
                }

                if (freeTrial != null || realPayment != null) break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits an ISO 8601 period such as "P3M" into count 3 and unit "month". The leading character
     * is dropped without checking that it is "P", and a letter other than D, W, M or Y leaves unit
     * null. Unlike parseDurationDays it catches nothing, so a body with no digits throws
     * NumberFormatException to the caller.
     */
    public static BillingPeriodInfo parseBillingPeriod(String period) {
        BillingPeriodInfo result = new BillingPeriodInfo();
        String body = period.substring(1);

        int count = Integer.parseInt(body.replaceAll("[^0-9]", ""));
        char unit = body.replaceAll("[0-9]", "").charAt(0);

        result.count = count;
        switch (unit) {
            case 'D':
                result.unit = "day";
                break;
            case 'W':
                result.unit = "week";
                break;
            case 'M':
                result.unit = "month";
                break;
            case 'Y':
                result.unit = "year";
                break;
        }

        return result;
    }

    /**
     * Shows the generic failure dialog, clears the listener's flow state, records the attempt as
     * cancelled and returns a response with code 105 and no purchase. It does not touch
     * purchaseInProgress; callers clear that themselves.
     */
    public static IAPPurchaseResponse showPurchaseFailed(String sku) {
        String positive = "OK";
        String negative = null;

        int ID = 100010;
        String title = "Failed";
        String message = "Purchase Failed, Please connect to the internet and try again";
        IAP.showDialog(ID, title, message, new String[]{positive}, null);

        purchaseUpdatesListener.reset();

        // track analytics
        IapUtil.trackPurchaseCancelled(sku);
        return new IAPPurchaseResponse(null, 105, null);
    }

    /**
     * Linear search returning the first product whose id equals the given id, or null; an
     * exception during the scan, such as a null element, is printed and also gives null.
     */
    public static IAPProduct findProduct(String id, ArrayList detailsList) {
        try {
            for (int i = 0; i < detailsList.size(); i++) {
                if (((IAPProduct) detailsList.get(i)).productId.equals(id)) {
                    return (IAPProduct) detailsList.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IAP.PendingPurchases getPendingPurchases() {
        return pendingPurchases;
    }

    /**
     * Builds an IAPProduct from billing details and attaches any purchase already stored in
     * globalPurchases under productId. An in-app product with no one-time offer gets price "0", an
     * empty currency and 0 micros. Any other type is treated as a subscription priced from the
     * first pricing phase of the first offer, which is the zero-priced phase when the offer starts
     * with a free trial. Any exception, such as a missing offer list, yields null.
     */
    public static IAPProduct createIAPProduct(String productId, ProductDetails productDetails, String ProductType) {
        try {
            if (ProductType.equals(BillingClient.ProductType.INAPP)) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                String formattedPrice = "0";
                String priceCurrencyCode = "";
                long priceAmountMicros = 0;
                if (oneTimePurchaseOfferDetails != null) {
                    formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                    priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                }

                IAPProduct parameters = new IAPProduct(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription(), formattedPrice, priceCurrencyCode, (IAPPurchase) InAppBillingImpl.globalPurchases.get(productId), ProductType,priceAmountMicros,"");
                return parameters;

            } else {
                ProductDetails.SubscriptionOfferDetails selectedOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhase pricingPhase = selectedOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
                String formattedPriceWithCurrency = pricingPhase.getFormattedPrice();
                String currencyCode = pricingPhase.getPriceCurrencyCode();
                long priceAmountMicros = pricingPhase.getPriceAmountMicros();


                IAPProduct parameters = new IAPProduct(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription(), formattedPriceWithCurrency, currencyCode, (IAPPurchase) InAppBillingImpl.globalPurchases.get(productId), ProductType,priceAmountMicros,"");
                return parameters;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the billing Purchase into an IAPPurchase, keeping only its first product id and
     * holding the Purchase itself so getUnverifiedPurchase can return it later.
     */
    public static IAPPurchase createIAPPurchase(Purchase purchase, String ProductType) {
        IAPPurchase iapPurchase = new IAPPurchase(purchase.getOrderId(), purchase.getProducts().get(0), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase, ProductType, purchase.getPackageName());
        return iapPurchase;
    }

    public static DictionaryKeyValueConcurrent getGlobalPurchases() {
        return globalPurchases;
    }

    /**
     * Returns the billing Purchase stored while its consume is pending, or null.
     */
    public static Purchase getConsumablePurchase(String productName) {
        if (consumablePurchases.containsKey(productName)) {
            return (Purchase) consumablePurchases.get(productName);
        } else {
            return null;
        }
    }

    /**
     * Unwraps the billing Purchase held inside the stored unverified IAPPurchase.
     */
    public static Purchase getUnverifiedPurchase(String productName) {
        if (unverifiedPurchases.containsKey(productName)) {
            return (Purchase) ((IAPPurchase) unverifiedPurchases.get(productName)).billingPurchase;
        } else {
            return null;
        }
    }

    /**
     * Resets all shared state, builds the client with pending one-time purchases enabled and the
     * shared listener, then connects synchronously. Up to three startConnection calls are made,
     * each waiting in 100 ms steps for a setup or disconnect callback. The loop ends early once
     * setReady(true) has run.
     */
    public static void initialize() {

        purchaseInProgress = false;
        ready = false;
        connectionAttempts = 0;

        // Recreating the dictionaries discards purchases tracked by any earlier initialization.
        globalPurchases = new DictionaryKeyValueConcurrent();
        unverifiedPurchases = new DictionaryKeyValueConcurrent();
        consumablePurchases = new DictionaryKeyValueConcurrent();

        purchaseUpdatesListener = new PurchaseUpdatesListener();

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // ExtensionManager.activity is cast to Context here and to Activity in buyProduct, so it
        // has to be an Activity.
        billingClient = BillingClient.newBuilder((Context) ExtensionManager.activity).setListener(purchaseUpdatesListener).enablePendingPurchases(pendingPurchasesParams).build();

        while (connectionAttempts < 3 && !ready) {
            connectionAttempts++;
            final boolean[] completed = {false};
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    completed[0] = true;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setReady(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    completed[0] = true;
                    setReady(false);
                }
            });
            // No timeout: the loop ends only when one of the two callbacks has run.
            while (!completed[0]) {
                Utility.sleepMillis(100);
            }
        }

        // After three failed attempts ready stays false and no error is raised; callers check
        // isReady.
        if (ready) {
            log("Billing is Ready...");
        }

    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Prints to standard output with a fixed prefix.
     */
    public static void log(String message) {
        System.out.println("InAppBillingV5 :" + message);
    }

    /**
     * Closes the connection and clears the reference, so initialize must run again before further
     * calls; any exception is ignored.
     */
    public static void endConnection() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = null;
        } catch (Exception e) {
        }
    }

    /**
     * Runs a complete purchase on the calling thread. It checks that no other flow is running,
     * fetches product details, launches the billing flow on the UI thread and waits for the
     * listener's response. It then shows a dialog and records analytics according to the response
     * code. Every return clears purchaseInProgress and resets the listener, except the early
     * rejection, which set neither.
     */
    public static IAPPurchaseResponse buyProduct(String sku, String productType, boolean showDialog) {
        try {

            // Tracked before the busy check, so a rejected call is recorded as both started and
            // cancelled.
            IapUtil.trackPurchaseStarted(sku);

            if (purchaseUpdatesListener.isAwaitingResponse() || purchaseInProgress) {
                if (showDialog) {
                    IAP.showDialog(100010, "Please Wait", "Purchase already in progress", new String[]{"OK"}, null);
                }
                IapUtil.trackPurchaseCancelled(sku);
                return new IAPPurchaseResponse(null, 105, null);
            } else {
                // Set before any asynchronous work so a second caller arriving during the details
                // lookup is turned away.
                purchaseInProgress = true;
                final boolean[] completed = {false};

                final ProductDetails[] skuDetails = {null};
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku).setProductType(productType).build();
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(new BillingParamsList().addParam(product)).build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> results = queryProductDetailsResult.getProductDetailsList();
                        // The response code is not checked; an empty list alone marks the product
                        // as unknown.
                        if (results.size() > 0) {
                            skuDetails[0] = results.get(0);
                        }
                        completed[0] = true;
                    }
                });

                // Blocks without timeout until the details callback fires.
                while (!completed[0]) {
                    Utility.sleepMillis(32);
                }

                if (skuDetails[0] == null) {
                    purchaseInProgress = false;
                    return showPurchaseFailed(sku);
                }

                BillingFlowParams.ProductDetailsParams productParams = null;

                try {
                    // Subscriptions need an offer token, and the first offer from the details is
                    // always the one used.
                    if (productType.equals(BillingClient.ProductType.SUBS)) {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = skuDetails[0].getSubscriptionOfferDetails();
                        ProductDetails.SubscriptionOfferDetails selectedOfferDetails = null;
                        if (subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0) {
                            selectedOfferDetails = subscriptionOfferDetailsList.get(0);
                        }


                        BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails[0])
                                .setOfferToken(selectedOfferDetails.getOfferToken());

                        productParams = productParamsBuilder.build();
                    } else {

                        BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails[0]);
                        productParams = productParamsBuilder.build();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (skuDetails[0] == null) {
                        purchaseInProgress = false;
                        return showPurchaseFailed(sku);
                    }
                }

                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new BillingParamsList().addParam(productParams))
                        .build();

                log("Waiting for Purchase Flow Response...");
                final IAPPurchaseResponse[] response = {null};
                final boolean[] responseReady = {false};
                // The response callback is registered before the flow is launched so it is in
                // place for whatever update the launch produces; sku and product type go to the
                // listener with it.
                purchaseUpdatesListener.startPurchaseFlow(new RealTimePurchaseResponseListener() {
                    @Override
                    public void onPurchaseResponse(IAPPurchaseResponse result) {
                        if (Utility.isMainThread()) {
                            log("is on main thread...");
                        }
                        log("Purchase flow response received...");
                        response[0] = result;
                        responseReady[0] = true;
                    }
                }, sku, productType);


                // launchBillingFlow is called on the UI thread with the Activity; its immediate
                // result is only logged, and the outcome arrives through the listener.
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult billingResult = getBillingClient().launchBillingFlow((Activity) ExtensionManager.activity, billingFlowParams);
                        log("Billing Result " + billingResult.getResponseCode());
                    }
                });

                // Waits with no timeout for the listener's response.
                while (!responseReady[0]) {
                    Utility.sleepMillis(32);
                }

                log("Response Code is..." + response[0].responseCode);
                // Code 106 is rewritten to 105 with detail 106 and a pending dialog is shown, so
                // callers get a failed response whose detailCode marks it pending.
                if (response[0].responseCode == 106) {
                    response[0].responseCode = 105;
                    response[0].detailCode = 106;
                    IAP.showDialog(100010, "Pending", "Purchase Pending, it will be completed in few minutes..", new String[]{"OK"}, null);
                } else if (response[0].responseCode == 103) {
                    // For 103 the stored purchase from globalPurchases is returned when present;
                    // otherwise a quiet sync runs and the response is reported as 105 with detail
                    // 106, with the dialog chosen by whether detailCode was 103.
                    response[0].purchase = (IAPPurchase) InAppBillingImpl.globalPurchases.get(sku);
                    if (response[0].purchase != null) {
                        IAP.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);

                        // track analytics
                        IAPProduct iapProduct = createIAPProduct(skuDetails[0].getProductId(), skuDetails[0], productType);
                        IapUtil.trackPurchaseFinished(iapProduct);

                    } else {
                        syncPurchasesQuietly();
                        if (response[0].detailCode == 103) {
                            IAP.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);
                        } else {
                            IAP.showDialog(100010, "Pending", "Purchase Pending, try again in few mins..", new String[]{"OK"}, null);
                        }
                        response[0].responseCode = 105;
                        response[0].detailCode = 106;
                    }
                } else if (response[0].purchase != null) {
                    // Any other response carrying a purchase counts as success: 101 gets the
                    // success message, any other code the already-purchased one, and the purchase
                    // is added to globalPurchases and tracked with fresh product details.
                    if (response[0].responseCode == 101) {
                        IAP.showDialog(100010, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null);
                    } else {
                        IAP.showDialog(100010, "Success", "You have already purchased this item", new String[]{"Ok"}, null);
                    }
                    //add to global purchase dict
                    addGlobalPurchase(sku, response[0].purchase);
                    log("<<GlobalPurchaseDict>> Adding to Dict flow: " + sku);

                    IAPProduct iapProduct = createIAPProduct(skuDetails[0].getProductId(), skuDetails[0], productType);
                    if (iapProduct != null) {
                        // A purchase that createIAPProduct found in globalPurchases is kept;
                        // otherwise the flow's purchase is attached.
                        if (iapProduct.purchase == null) {
                            iapProduct.purchase = response[0].purchase;
                        }
                        // track analytics
                        IapUtil.trackPurchaseFinished(iapProduct);
                    }
                } else if (response[0].responseCode == 105) {
                    // A 105 response without a purchase gets a message that depends on whether an
                    // unverified purchase came back.
                    if (response[0].unverifiedPurchase != null) {
                        IAP.showDialog(100010, "Failed", "There is an issue while verifying the purchase, please connect to the internet to complete the purchase and get your rewards", new String[]{"OK"}, null);
                    } else {
                        IAP.showDialog(100010, "Failed", "Purchase Failed, if this is an error, please contact us at support@gamestudio.example", new String[]{"OK"}, null);
                    }
                } else if (response[0].responseCode == 102) {
                    // track analytics
                    IapUtil.trackPurchaseCancelled(sku);
                    // Cancellation tracks analytics, repeats the common cleanup because it returns
                    // early, and returns null instead of the response object, so callers must
                    // check for null.
                    purchaseUpdatesListener.reset();
                    purchaseInProgress = false;
                    IAP.showDialog(100010, "Cancelled", "Purchase Cancelled, if this is an error, please contact us at support@gamestudio.example", new String[]{"OK"}, null);
                    return null;
                }

                // Common exit for every other code, including ones no branch handled, which come
                // back unchanged.
                purchaseUpdatesListener.reset();
                purchaseInProgress = false;
                return response[0];
            }
        } catch (Exception e) {
            // Any exception, including from missing details or parameters, clears the flow state
            // and reports a generic failure.
            purchaseUpdatesListener.reset();
            e.printStackTrace();
            purchaseInProgress = false;
            return showPurchaseFailed(sku);
        }
    }

    /**
     * In-app counterpart of purchaseSubscription, with the same conversion of escaping exceptions
     * into code 105.
     */
    public static IAPPurchaseResponse purchaseInApp(String skuID, boolean showWaitDialog) {
        try {
            return buyProduct(skuID, BillingClient.ProductType.INAPP, showWaitDialog);
        } catch (Exception e) {
            e.printStackTrace();
            return new IAPPurchaseResponse(null, 105, null);
        }
    }

    /**
     * Parsed form of an ISO 8601 period returned by parseBillingPeriod; unit stays null for an
     * unrecognized letter.
     */
    public static class BillingPeriodInfo {
        public int count;
        public String unit; // day, week, month, year
    }

}
