// Stand-in for Play Billing's BillingClient (no registry serves Play Billing as a jar). It is a
// store that takes no payment: it connects, lists every product asked for under its id at a
// placeholder price, owns nothing, and answers every purchase flow as cancelled by the user. Only a
// test's own call (setTestPurchasesApproved) makes a purchase flow answer with a purchase; such
// purchases are then owned, acknowledged and consumed as the calls say. Listeners are answered on
// the calling thread, before the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    /** The stand-in has no catalogue, so every product is listed at this price. */
    static final long PLACEHOLDER_PRICE_MICROS = 990000L;
    static final String PLACEHOLDER_CURRENCY = "USD";
    static final String PLACEHOLDER_FORMATTED_PRICE = "$0.99";
    static final String PLACEHOLDER_BILLING_PERIOD = "P1M";

    // The device's store account, shared by all clients: purchase token -> purchase record.
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean testPurchasesApproved;
    private static int orderCount;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: while approved, a purchase flow answers with a paid purchase. */
    public static synchronized void setTestPurchasesApproved(boolean approved) {
        testPurchasesApproved = approved;
    }

    /** For tests only: forgets every purchase the store owns and withdraws the approval. */
    public static synchronized void resetTestStore() {
        owned.clear();
        testPurchasesApproved = false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(describe(product.productId, product.productType));
            }
        }
        responseListener.onProductDetailsResponse(connectionResult(), new QueryProductDetailsResult(details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (connected) {
            synchronized (BillingClient.class) {
                for (JSONObject record : owned.values()) {
                    if (record.optString("productType").equals(params.productType)) {
                        purchases.add(toPurchase(record));
                    }
                }
            }
        }
        responseListener.onQueryPurchasesResponse(connectionResult(), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return connectionResult();
        }
        // Only the first entry is read, and the activity and offer token are ignored, whereas Play
        // Billing shows its purchase screen and uses the chosen offer. An empty list throws
        // IndexOutOfBoundsException here.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (!testPurchasesApproved) {
                outcome = result(BillingResponseCode.USER_CANCELED, "Purchase not paid: the stand-in store takes no payment");
            } else if (ProductType.INAPP.equals(details.getProductType()) && ownedToken(details.getProductId()) != null) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
            } else {
                purchases = Collections.singletonList(toPurchase(record(details)));
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        listener.onPurchasesUpdated(outcome, purchases);
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult outcome = connectionResult();
        if (connected) {
            synchronized (BillingClient.class) {
                JSONObject record = owned.get(params.purchaseToken);
                if (record == null) {
                    outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
                } else {
                    put(record, "acknowledged", true);
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(outcome);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult outcome = connectionResult();
        if (connected) {
            synchronized (BillingClient.class) {
                if (owned.remove(params.purchaseToken) == null) {
                    outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
                }
            }
        }
        responseListener.onConsumeResponse(outcome, params.purchaseToken);
    }

    private BillingResult connectionResult() {
        return connected ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static ProductDetails describe(String productId, String productType) {
        if (ProductType.SUBS.equals(productType)) {
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(PLACEHOLDER_FORMATTED_PRICE,
                    PLACEHOLDER_CURRENCY, PLACEHOLDER_PRICE_MICROS, PLACEHOLDER_BILLING_PERIOD);
            // Play Billing hands out opaque offer tokens, but this one is built from the id, so
            // product gold gets gold:base.
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(productId + ":base",
                    new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(productId, productType, null, Collections.singletonList(offer));
        }
        return new ProductDetails(productId, productType, new ProductDetails.OneTimePurchaseOfferDetails(
                PLACEHOLDER_FORMATTED_PRICE, PLACEHOLDER_CURRENCY, PLACEHOLDER_PRICE_MICROS), null);
    }

    private static String ownedToken(String productId) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (productId.equals(entry.getValue().optJSONArray("productIds").optString(0))) {
                return entry.getKey();
            }
        }
        return null;
    }

    // Records a paid, unacknowledged purchase of the product in the store account.
    private JSONObject record(ProductDetails details) {
        orderCount++;
        String token = "stand-in-token-" + orderCount + "-" + System.nanoTime();
        JSONObject record = new JSONObject();
        put(record, "orderId", "GPA.STAND-IN-" + orderCount);
        put(record, "packageName", packageName);
        put(record, "productIds", new JSONArray().put(details.getProductId()));
        put(record, "productType", details.getProductType());
        put(record, "purchaseTime", System.currentTimeMillis());
        put(record, "purchaseState", Purchase.PurchaseState.PURCHASED);
        put(record, "purchaseToken", token);
        put(record, "developerPayload", "");
        put(record, "acknowledged", false);
        owned.put(token, record);
        return record;
    }

    private static Purchase toPurchase(JSONObject record) {
        try {
            return new Purchase(record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // The stand-in never leaves a purchase pending, so this setting changes no answer.
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
