/*
 * Keeps a saved map of purchases that the validation server could not confirm, posts purchases to
 * that server for verification, and logs purchase events to analytics. init creates the map,
 * refills it from Storage and starts a background thread that resends each saved request.
 * verifyPurchase adds an entry when the server gives no reply and removes it once the server
 * confirms. Every change rewrites the whole map to Storage under "unverifiedPurchases". The map is
 * shared by the calling thread and the verification thread, so init must run before any other
 * member that touches it.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;

import org.json.JSONObject;

/**
 * This class provide functional helper for various class,
 * defining this inside the class would have added uncessary noise to that class
 */
public class IapUtil {
    /**
     * Maps a purchase key (productId@purchaseToken) to the exact POST body sent for that purchase,
     * so the request can be replayed later; it stays null until init runs.
     */
    public static DictionaryKeyValueConcurrent unverifiedPurchases;
    /**
     * The most recent retry thread; startVerifyingSavedPurchases replaces it on each call.
     */
    public static Thread verificationThread;
    /**
     * When true, every add or remove also logs the whole map.
     */
    public static boolean debugLogging = false;

    /** returns the unverified purchases */
    public static DictionaryKeyValueConcurrent getUnverifiedPurchases() {
        return unverifiedPurchases;
    }

    /** forwards the message to logDebug */
    public static void logMessage(String message) {
        logDebug(message);
    }

    /** adds the a unverfied purchase in the list and saves the list */
    public static void addUnverifiedPurchase(String purchaseKey, String product) {
        // A key already present has its body replaced, so one product and token pair keeps at most
        // one saved request.
        unverifiedPurchases.put(purchaseKey, product);
        // The full map is written after every change, in the text form that
        // loadUnverifiedPurchases parses back at the next init.
        Storage.putString("unverifiedPurchases", unverifiedPurchases.toString());
        if (debugLogging) logDebug("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    /** displays the logDebug message in debug console */
    public static void logDebug(String s) {
        Debug.log("IapUtil >> " + s);
    }

    /** tracks a event to analytics when a purchase is cancelled */
    public static void trackPurchaseCancelled(String productId) {
        DictionaryKeyValue data = new DictionaryKeyValue();
        DictionaryKeyValue paramData = new DictionaryKeyValue();
        paramData.put("productID", productId);
        paramData.put("isInternetConnected", Utility.isNetworkConnected());
        // The event carries the product and whether the device was online at the moment of
        // cancelling.
        AnalyticsManager.logRiEvent("ri_iap_purchaseCancelled", paramData, false);
    }

    /** tracks a event to analytics when a purchase have started */
    public static void trackPurchaseStarted(String productId) {
        DictionaryKeyValue eventInfo = new DictionaryKeyValue();
        eventInfo.put("productID", productId);
        AnalyticsManager.logRiEvent("ri_iap_purchase", eventInfo, false);
    }

    /** this methods converts resposnse of google billing library into IAPPurchase Response codes */
    public static int mapBillingResponseCode(int googleCode) {
        // Translates billing results into the module's own codes: OK 101, USER_CANCELED 102,
        // ITEM_ALREADY_OWNED 103, ITEM_NOT_OWNED 104 and anything else 105;
        // PurchaseUpdatesListener uses the same numbers.
        switch (googleCode) {
            case BillingClient.BillingResponseCode.OK:
                return 101;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 102;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return 103;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return 104;
            default:
                return 105;
        }
    }

    /** returns the key for unverified purchase */
    public static String buildPurchaseKey(IAPPurchase purchase, Purchase purchaseV5) {
        // For product "coins" and token "tok" this yields "coins@tok"; the same key is used to add
        // the entry when the server is unreachable and to remove it after success.
        return purchase.productId + "@" + purchaseV5.getPurchaseToken();
    }

    /** initialise the IapUtil state */
    public static void init() {
        // The map must exist before loading fills it and before the thread reads it, so these
        // three steps keep this order.
        unverifiedPurchases = new DictionaryKeyValueConcurrent();
        IapUtil.loadUnverifiedPurchases(Storage.getString("unverifiedPurchases", ""));
        startVerifyingSavedPurchases();
    }

    /** checks if a purcahse is purchased or not */
    public static boolean isPurchased(IAPPurchase purchase) {
        // A null purchase gives false. Otherwise billingPurchase must hold a billing-library
        // Purchase, and only the PURCHASED state counts, so a PENDING purchase returns false.
        return purchase != null && ((Purchase) purchase.billingPurchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }


    /**
     * Tracks a finished purchase on the analytics services
     *
     * @param product: IAPProducts
     */
    public static void trackPurchaseFinished(IAPProduct product) {
        // The price stays 0 when its text can't be parsed, so the events still go out with a zero
        // price.
        double price = 0;
        try {
            price = Utility.parsePrice(product.price).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("productName", product.productName);
            params.put("productId", product.productId);
            params.put("productPrice", price);

            // product.purchase must already be set, as processBackgroundPurchases does before
            // calling this; a null order id is reported as placeholder text.
            String purchaseOrderId = product.purchase.transactionId;
            if (purchaseOrderId != null) {
                params.put("productTransactionId", purchaseOrderId);
            } else {
                params.put("productTransactionId", "null_or_promo_code");
            }

            params.put("currencyCode", product.currencyCode);
            params.put("countryCode", ExtensionManager.country);

            AnalyticsManager.logRiEvent("ri_iap_purchase_finished", params, false);

            // One-time products (INAPP) get a second event, so subscriptions appear only in the
            // general finished event.
            if (product.productType.equals(BillingClient.ProductType.INAPP))
                AnalyticsManager.logRiEvent("ri_iap_only_finished", params, false);
        }

        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("currencyCode", product.currencyCode);

            // The payment event reports quantity 1 and the raw transaction id, which can be null
            // here, unlike the placeholder used above.
            AnalyticsManager.logPaymentEvent(product.productName, product.productId, 1, price, product.currencyCode, product.purchase.transactionId, params);
        }
    }

    //==============================================================================================
    //----Unverified Purchase Utils
    //==============================================================================================

    public static void loadUnverifiedPurchases(String unverifiedPurchaseString) {
        try {
            // Expects the text form "{key=value, key=value}". Braces and spaces are dropped,
            // entries are split on commas, and each entry is split at its first "=", so a value
            // that holds more "=" signs, such as a saved POST body, stays whole.
            String trimmed = unverifiedPurchaseString.replace("{", "");
            trimmed = trimmed.replace("}", "");
            trimmed = trimmed.replace(" ", "");
            String[] items = trimmed.split(",");
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                int index = item.indexOf("=");
                String key = item.substring(0, index);
                String value = item.substring(index + 1);
                unverifiedPurchases.put(key, value);
            }
        } catch (Exception e) {
            // An empty saved string lands here because indexOf returns -1 and substring(0, -1)
            // throws; that case is logged as having nothing saved. Any other failure stops the
            // loop, keeping only the entries read before it.
            if (unverifiedPurchaseString.length() == 0) Debug.log("no unverified purchases");
            else e.printStackTrace();
        }

    }

    public static void removeUnverifiedPurchase(String purchaseKey) {
        // Storage is rewritten even when the key was not present.
        unverifiedPurchases.remove(purchaseKey);
        Storage.putString("unverifiedPurchases", unverifiedPurchases.toString());
        if (debugLogging) logDebug("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    /** This method verify the given purchase with the validation server
     * Blocks until the server has responded.
     * @param purchase:IAPPurchase
     * @return the verification status of the purchase
     */
    public static IAPVerificationResponse verifyPurchase(IAPPurchase purchase, String itemType, boolean showProgress) {
        // This is checked before any dialog is shown, so a null type throws with no UI left open.
        if (itemType == null) {
            throw new IllegalArgumentException("Item Type cannot be null..");
        }
        Purchase purchaseV5 = (Purchase) purchase.billingPurchase;
        // The dialog is created every time but shown only when showProgress is true; the
        // background path passes false.
        ProgressDialog progressDialog = new ProgressDialogAndroid();
        if (showProgress) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setVisible(true);
        }
        if (Utility.isNetworkConnected()) {
            IapUtil.logDebug("Utility.java >>> Verifying purchase");

            // The developer payload identifies the buyer to the server; when it is empty, the
            // device UID is sent instead.
            String customIdentifier = purchaseV5.getDeveloperPayload();
            if (customIdentifier == null || customIdentifier.equals("")) {
                customIdentifier = Utility.getDeviceUid();
            }

            String url = "https://iap-server.example/iap/validate_iap/validate.php";

            String query = Utility.buildQueryString(Utility.getParams(true));
            // The body starts with "&" so it can be appended directly after the query string built
            // from the common params; only the first product of the purchase is sent.
            String postData = "&app_id=" + purchaseV5.getPackageName();
            postData += "&product_id=" + purchaseV5.getProducts().get(0);
            postData += "&purchase_id=" + purchaseV5.getPurchaseToken();
            postData += "&developer_payload=" + customIdentifier;
            postData += "&item_type=" + itemType;
            postData += "&appVersionIap=" + Utility.getAppVersion();

            // Blocks the calling thread until the server replies or the request fails.
            String validateResponse = Utility.postAndGetBody(url, query + postData, "POST");

            System.out.println("InAppBillingV5 : Validate Response Realtime: " + validateResponse);
            boolean isValidPurchase = false;

            // The dialog is closed before the reply is parsed, so every return below leaves it
            // closed.
            progressDialog.setVisible(false);
            progressDialog.dismiss();
            try {
                if (validateResponse == null) {
                    // With no reply, the body is saved under the purchase key for the retry thread
                    // to resend, and serverFailedStatus is returned with its second argument true,
                    // the same as for a valid purchase.
                    addUnverifiedPurchase(buildPurchaseKey(purchase, purchaseV5), postData);
                    return new IAPVerificationResponse(IAPVerificationResponse.serverFailedStatus, true);
                }
                JSONObject jsonObject = new JSONObject(validateResponse);
                // Only a value equal to the string "1" counts as valid.
                isValidPurchase = jsonObject.get("is_valid_purchase").equals("1");

                if (isValidPurchase) {
                    try {
                        // The test flag is optional, and a failure while reading it does not
                        // change the valid result.
                        if (jsonObject.has("is_test_purchase")) {
                            purchase.isTestPurchase = jsonObject.getBoolean("is_test_purchase");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IapUtil.logDebug("Verifying purchase successful");
                    // A purchase saved by an earlier failed attempt is dropped from the retry map
                    // once it is confirmed.
                    removeUnverifiedPurchase(buildPurchaseKey(purchase, purchaseV5));
                    return new IAPVerificationResponse(IAPVerificationResponse.validStatus, true);
                } else {
                    IapUtil.logDebug("Verifying purchase failed");
                    return new IAPVerificationResponse(IAPVerificationResponse.invalidStatus, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the reply isn't parseable JSON or lacks is_valid_purchase.
            return new IAPVerificationResponse(IAPVerificationResponse.exceptionStatus, true);
        } else {
            // When offline, the error dialog appears only if a progress dialog was requested.
            // Nothing is saved for retry here; processPurchases handles that case when it sees
            // noInternetStatus.
            if (showProgress) {
                DialogboxManager.showDialog(-1, "Error", "Purchase failed to complete, Please connect to the internet and restart your game to claim your rewards", new String[]{"OK"}, null);
                progressDialog.setVisible(false);
                progressDialog.dismiss();
            }
            return new IAPVerificationResponse(IAPVerificationResponse.noInternetStatus, false);
        }
    }

    /**
     * Resends a body stored by verifyPurchase, prefixed with a freshly built query string. Returns
     * true only for a parseable reply whose is_valid_purchase is "1"; no reply or a bad reply
     * returns false, so the entry stays for a later run.
     */
    public static boolean verifySavedPurchase(String purchase) {
        boolean isValidPurchase = false;
        IapUtil.logDebug("Utility.java >>> Verifying saved Unverified purchase");
        String url = "https://iap-server.example/iap/validate_iap/validate.php";

        String query = Utility.buildQueryString(Utility.getParams(true));
        String postData = purchase;

        String validateResponse = Utility.postAndGetBody(url, query + postData, "POST");
        System.out.println("InAppBillingV5 : Validate Response: " + validateResponse);

        if (validateResponse == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(validateResponse);
            isValidPurchase = jsonObject.get("is_valid_purchase").equals("1");

            if (isValidPurchase) {
                try {
                    jsonObject.has("is_test_purchase");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IapUtil.logDebug("Verifying purchase successful");
                return true;
            } else {
                IapUtil.logDebug("Verifying purchase failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startVerifyingSavedPurchases() {
        try {
            // Interrupts any earlier run that is still alive before starting a new one.
            if (verificationThread != null && verificationThread.isAlive()) {
                verificationThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        verificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a network nothing is sent, and every entry waits for the next call.
                if (Utility.isNetworkConnected()) {
                    ArrayList<String> verifiedPurchases = new ArrayList();

                    // Keys are copied to an array first and removals happen after the loop, so the
                    // map is not changed while it is being walked.
                    Object[] values = getUnverifiedPurchases().keys();
                    for (int i = 0; i < values.length; i++) {
                        String key = (String) values[i];
                        if (verifySavedPurchase((String) IapUtil.getUnverifiedPurchases().get(key))) {
                            IapUtil.logMessage("Utility.java >>> Verifying success for " + key);
                            verifiedPurchases.add(key);
                        }
                    }

                    // Each removal rewrites the stored map, so entries not yet removed stay saved
                    // if the loop stops partway.
                    for (int i = 0; i < verifiedPurchases.size(); i++) {
                        removeUnverifiedPurchase(verifiedPurchases.get(i));
                    }
                }
            }
        });
        verificationThread.start();
    }
}
