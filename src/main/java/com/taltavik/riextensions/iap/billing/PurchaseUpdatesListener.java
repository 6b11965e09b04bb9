/*
 * Receives billing-library purchase callbacks and decides whether each belongs to the flow started
 * with startPurchaseFlow or arrived outside it. All work runs on one single-threaded executor, so
 * callbacks are handled one at a time and the blocking server verification never runs on the
 * callback thread. Purchases from the current flow are verified and turned into one
 * IAPPurchaseResponse that is handed once to the realtime listener. Other purchases are verified,
 * tracked and added to the global purchases without notifying anyone. The flow fields are shared
 * between the calling thread and that executor.
 */
package com.taltavik.riextensions.iap.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;
import com.taltavik.riextensions.iap.IapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseUpdatesListener implements PurchasesUpdatedListener {
    public String itemType;
    /**
     * Set for the length of a flow; it also decides whether verification shows a progress dialog.
     */
    public boolean awaitingResponse;
    /**
     * Starts empty and becomes "NA" after reset; only a callback for exactly this product is
     * treated as the current flow.
     */
    public String expectedProductId = "";
    public ExecutorService executor;
    /**
     * Result of the latest processed callback; startPurchaseFlow clears it and each foreground
     * callback sets a new one.
     */
    public IAPPurchaseResponse response;
    public RealTimePurchaseResponseListener realTimeListener;

    public PurchaseUpdatesListener() {
        executor = Executors.newSingleThreadExecutor();
    }

    public boolean isAwaitingResponse() {
        return awaitingResponse;
    }

    public final boolean isExpectedPurchase(List<Purchase> purchaseList) {
        // A null list counts as expected, so cancels and errors with no purchases go to
        // processPurchases. With expected "coins", one purchase of "coins" gives true, while two
        // purchases or a different product gives false.
        if (purchaseList == null) return true;

        return purchaseList.size() == 1 && expectedProductId != null && purchaseList.get(0).getProducts().get(0).equals(expectedProductId);
    }

    public void reset() {
        // The response is left as it was; only the flow markers and the listener are cleared.
        expectedProductId = "NA";
        awaitingResponse = false;
        realTimeListener = null;
    }

    public void startPurchaseFlow(RealTimePurchaseResponseListener listener, String productId, String itemType) {
        awaitingResponse = true;
        // Clears the previous result so the listener never receives a stale one.
        response = null;
        this.itemType = itemType;
        expectedProductId = productId;
        this.realTimeListener = listener;
    }

    public final void setCancelledResponse() {
        // These codes match mapBillingResponseCode: 102 cancelled, 103 already owned and 105
        // error, plus 106 for pending, which that mapping never produces.
        response = new IAPPurchaseResponse(null, 102,null);
    }

    public final void setAlreadyOwnedResponse() {
        response = new IAPPurchaseResponse(null, 103,null);
    }

    public final void setPendingResponse() {
        response = new IAPPurchaseResponse(null, 106,null);
    }

    public final void setErrorResponse(IAPVerificationResponse verificationResponse) {
        response = new IAPPurchaseResponse(null, 105,verificationResponse);
    }

    /*
    this method creates an IAPPurchase for each purchase made outside the current purchase flow, verifies it and adds it to the global purchases;
     */
    public final void processBackgroundPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int billingResponseCode = billingResult.getResponseCode();

        if (purchases != null) {
            InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.log("purchase response received for background purchases:" + purchases);

            switch (billingResponseCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    if (purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);

                            String productId = purchase.getProducts().get(0);
                            // Product details are queried for every purchase, even ones not yet
                            // PURCHASED, and only a first result whose id matches is used.
                            IAPProduct[] allProducts = InAppBillingImpl.queryInAppProducts(new String[]{productId});

                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                boolean isVerified = false;
                                IAPPurchase iapPurchase = InAppBillingImpl.createIAPPurchase(purchase, itemType);

                                IAPProduct iapProduct = null;
                                if (allProducts.length > 0 && allProducts[0].productId.equals(productId)) {
                                    iapProduct = allProducts[0];
                                }

                                if (iapProduct != null)
                                    iapPurchase.setProductInfo(iapProduct.productName, iapProduct.price);

                                // Unacknowledged purchases are checked with the server without a
                                // dialog, then with InAppBillingImpl.verifyPurchase passing false.
                                // They count as verified only when product details were also
                                // found, so the product can be tracked as finished.
                                if (!(purchase).isAcknowledged()) {
                                    IAPVerificationResponse verificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, false);
                                    if (verificationResponse.isValid) {
                                        if (InAppBillingImpl.verifyPurchase(iapPurchase, purchase, false)) {
                                            if (iapProduct != null) {
                                                isVerified = true;
                                                allProducts[0].purchase = iapPurchase;
                                                IapUtil.trackPurchaseFinished(iapProduct);
                                            }
                                        }
                                        InAppBillingImpl.log("Background purchase is verified :" + purchase.toString());
                                    }
                                } else {
                                    // Already acknowledged purchases are accepted without a server
                                    // call and added directly.
                                    InAppBillingImpl.log("Background purchase is already acknowledge :" + purchase.toString());
                                    isVerified = true;
                                }

                                if (isVerified)
                                    InAppBillingImpl.addGlobalPurchase(iapPurchase.productId, iapPurchase);

                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // Only the cancel case changes response here; other codes leave the previous
                    // value, which the log below then shows.
                    setCancelledResponse();
                    break;
                default:
                    break;
            }
        }
        if (response != null) {
            InAppBillingImpl.log("background purchase response parsed :" + response.toString());
        }
    }


    public final void processPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int billingResponseCode = billingResult.getResponseCode();
        if (purchases != null) {
            InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.log("purchase response received :" + purchases);

            switch (billingResponseCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    if (purchases.size() > 0) {
                        // Only the first purchase in the list is examined.
                        Purchase purchase = purchases.get(0);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            setPendingResponse();
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // The verification below shows its progress dialog only while a flow
                            // is awaiting a response.
                            IAPPurchase iapPurchase = InAppBillingImpl.createIAPPurchase(purchase, itemType);

                            //verify purchase
                            IAPVerificationResponse verificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, awaitingResponse);
                            if (verificationResponse.isValid) {
                                // Success needs the server and InAppBillingImpl.verifyPurchase to
                                // accept the purchase and the product to match the flow; an OK
                                // result then gives code 101, and an ITEM_ALREADY_OWNED result
                                // gives 103.
                                if (InAppBillingImpl.verifyPurchase(iapPurchase, purchase, true) && purchase.getProducts().get(0).equals(expectedProductId) ) {
                                    InAppBillingImpl.log("purchase is verified :" + purchase);
                                    response = new IAPPurchaseResponse(iapPurchase, IapUtil.mapBillingResponseCode(billingResponseCode), verificationResponse);
                                } else {
                                    setErrorResponse(verificationResponse);
                                }
                            } else {
                                setErrorResponse(verificationResponse);
                                // Only an offline failure is kept for later: the purchase is
                                // stored through InAppBillingImpl and attached to the error
                                // response so the caller can see it.
                                if (verificationResponse.responseStatus.equals(IAPVerificationResponse.noInternetStatus)) {
                                    InAppBillingImpl.addUnverifiedPurchase(iapPurchase);
                                    response.unverifiedPurchase = iapPurchase;
                                }
                            }
                        } else {
                            setErrorResponse(null);
                        }
                    } else {
                        // An empty list with ITEM_ALREADY_OWNED becomes 103, while an empty OK
                        // list is an error.
                        if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            setAlreadyOwnedResponse();
                        } else {
                            setErrorResponse(null);
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    setCancelledResponse();
                    break;
                default:
                    setErrorResponse(null);
                    break;
            }
        } else {
            // With no purchase list, the code alone decides the result: cancel 102, owned 103,
            // anything else 105.
            if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                setCancelledResponse();
            } else if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                setAlreadyOwnedResponse();
            } else {
                setErrorResponse(null);
            }
        }

        // Every branch above sets response, so the listener always gets a non-null result;
        // clearing the listener afterwards means it is called once per flow.
        if (realTimeListener != null) {
            realTimeListener.onPurchaseResponse(response);
            realTimeListener = null;
        }

        InAppBillingImpl.log("purchase response parsed :" + response.toString());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // The callback only schedules work; everything runs on the single executor thread in
            // arrival order.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<Purchase> savedPurchases = new ArrayList();

                        try {
                            // A callback with no purchases can still concern the expected product,
                            // so saved state is checked before it is treated as a failure.
                            if (purchases == null) {
                                //fetch unverifed purchase
                                Purchase unverifiedPurchase = null;
                                Purchase purchase = null;

                                // A saved unverified purchase for the expected product is verified
                                // again through the normal foreground path.
                                purchase = InAppBillingImpl.getUnverifiedPurchase(expectedProductId);
                                if (purchase != null) {
                                    savedPurchases.add(purchase);
                                    processPurchases(billingResult, savedPurchases);
                                    return;
                                }

                                unverifiedPurchase = InAppBillingImpl.getConsumablePurchase(expectedProductId);
                                // A consumable reported as already owned is consumed, and the
                                // listener gets 103.
                                if (unverifiedPurchase != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    InAppBillingImpl.consumePurchase(unverifiedPurchase, true);
                                    setAlreadyOwnedResponse();
                                    if (realTimeListener != null) {
                                        response.responseCode=103;
                                        realTimeListener.onPurchaseResponse(response);
                                        realTimeListener = null;
                                    }

                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // A failure in these lookups is logged, and the callback falls through
                            // to the normal routing below.
                            e.printStackTrace();
                        }
                        // A user cancel always goes to the foreground path, even when the list
                        // doesn't match the flow.
                        if (!isExpectedPurchase(purchases) && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED)
                            processBackgroundPurchases(billingResult, purchases);
                        else
                            processPurchases(billingResult, purchases);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            executor.execute(runnable);
        } catch (Exception e) {
            // Reached only if scheduling the work fails; the flow markers are reset and an error
            // response is stored.
            setErrorResponse(null);
            awaitingResponse = false;
            expectedProductId = "NA";
            e.printStackTrace();
        }
    }


}
