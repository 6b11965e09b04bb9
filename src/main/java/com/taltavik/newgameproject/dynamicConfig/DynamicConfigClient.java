/*
 * Manages dynamic in-app offers on screen and acts as the config manager's listener.
 * onProductUpdated wraps each product in a client, a subscription client for subscription offers,
 * and caches one client per product id in clientsByProductId. Clients that fit the current spot go
 * into the clients list, which is drawn and hit-tested. Each draw, drawClients calls
 * refreshConfig, which detects screen changes, clears the list, updates every client and drops
 * purchased ones. grantProduct and revokeSubscription write and read the Storage markers that
 * separate subscription unlocks from outright purchases. resetState installs the listener and
 * fresh collections.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {

    /**
     * clients holds what is painted and hit-tested now; clientsByProductId keeps every client
     * built so far, across screens.
     */
    public static ArrayList clients = new ArrayList();
    public static DictionaryKeyValue clientsByProductId = new DictionaryKeyValue();
    public static String currentSpot2;
    public static boolean checking = false;
    /**
     * Screen id seen by the last refresh; -1 means none, so the next real screen counts as a
     * change.
     */
    public static int lastViewId = -1;
    public static ArrayList pendingProducts;
    /**
     * While true, drawClients draws nothing and refreshConfig is not called from it.
     */
    public static boolean drawLocked = false;
    public static boolean autoImpression;

    public static void refreshAll() {
        if(clients != null) {
            for (int j = 0; j < clients.size(); j++)
                ((DynamicIAPClient) clients.get(j)).minimize(true);
        }

    }

    /**
     * Returns true as soon as one client's hitTest accepts the point, so earlier entries in
     * clients take priority. It returns false when ads are suppressed or the current view has a
     * subview open.
     */
    public static boolean tryTrigger(int x, int y) {
        if(Game.areAdsSuppressed) return false;

        GameView currentView = GameManager.currentView;
        if (currentView != null && currentView.getSubViews().size() >= 1) {
            return false;
        }
        // a press arriving while another one is being handled is ignored
        if (!checking) {
            // The flag is cleared again on every exit path, including the early true return.
            checking = true;
            for (Object obj : clients) {
                DynamicIAPClient client = (DynamicIAPClient) obj;
                if (client.hitTest(x, y)) {

                    checking = false;
                    return true;
                }
            }
        } else {
            checking = false;
            return false;
        }
        checking = false;
        return false;
    }

    /**
     * Forwards a release to each client and reports whether one handled it.
     */
    public static boolean handleRelease(int x, int y) {
        if(Game.areAdsSuppressed) return false;
        GameView currentView = GameManager.currentView;
        if (currentView != null && currentView.getSubViews().size() >= 1) {
            return false;
        }
        // The first client that handles the release stops the loop, so later clients never see it.
        for (Object obj : clients) {
            DynamicIAPClient client = (DynamicIAPClient) obj;
            if (client.onTouch(x, y)) {

                return true;
            }
        }
        return false;
    }

    public static void drawClients(PolygonSpriteBatch spriteBatch) {

        if (!drawLocked && !Game.areAdsSuppressed) {
            GameView currentView = GameManager.currentView;
            if (currentView == null || currentView.getSubViews().size() < 1) {
                // refreshConfig reads currentView.screenId, so it is only called when a view
                // exists.
                if (currentView != null)
                    refreshConfig();
                if (!clients.isEmpty()) {
                    // Two passes: every full offer is painted before any minimized one, so the
                    // minimized ones end up drawn over the full ones in the batch.
                    for (Object obj : clients) {
                        DynamicIAPClient client = (DynamicIAPClient) obj;
                        client.paint(spriteBatch);
                    }
                    for (Object obj : clients) {
                        DynamicIAPClient client = (DynamicIAPClient) obj;
                        client.paintMinimized(spriteBatch);
                    }
                }
            }
        }

    }

    /**
     * Undoes a subscription unlock only when its "purchasedBySubscription_" marker is "true". If
     * the selected gun maps to this product, the selection falls back to "pistol". The item is
     * always removed from the unlocked list. The buy count and the marker are cleared only if the
     * item was not also unlocked outright, which leaves that marker at its "false" default. Any
     * exception is printed and swallowed.
     */
    public static void revokeSubscription(String product) {

        try {
            String purchasedBySubscription = Storage.getString("purchasedBySubscription_" + product, "false");
            if (purchasedBySubscription.equals("true")) {
                Debug.logInfo("REMOVING PURCHASE BY SUBSCRIPTION: " + product);
                String selectedGun = Storage.getString("GunSelected", "");

                if (product.equals(PowerUps.objectNameByInternalName.get(selectedGun))) {
                    PlayerAbilitiesAndGuns.setSelectedGun("pistol");
                }
                PlayerAbilitiesAndGuns.unlockedItems.remove(product);
                String purchased_using_iap = Storage.getString(product + "_UNLOCKED_BY_DYNAMIC_IAP", "false");
                if (purchased_using_iap.equalsIgnoreCase("false")) {
                    PlayerAbilitiesAndGuns.resetBuyCount(product);
                    Storage.remove("purchasedBySubscription_" + product);
                }
            } else {
                Debug.logInfo("RETURNING PURCHASE BY SUBSCRIPTION: " + product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void refreshConfig() {
        GameView currentView = GameManager.currentView;
        // Requires a current view; drawClients checks this before calling.
        int viewId = currentView.screenId;
        // A screen id of -1 clears the list, the spot and the inherited spot fields.
        if (viewId == -1) {
            currentSpotName = null;
            currentSpot = -1;
            lastViewId = -1;
            clients.clear();
            return;
        }
        // A new screen empties the shown list and the manager's evaluated products so offers are
        // evaluated again for it; clientsByProductId is left intact.
        if (lastViewId != viewId) { //if view has changed
            lastViewId = viewId;
            DynamicIAPManager.clearCurrentEvaluatedProducts();
            clients.clear();
        }
        // The offers name their spots by view name (as their minimized positions are keyed); a
        // view with no name has no spot.
        currentSpot2 = currentView.viewName == null ? null : changeSpot(DynamicIAPProduct.stringToId(currentView.viewName));
        // No spot or no clients means nothing to update this frame.
        if (currentSpot2 == null) {
            return;
        }
        if (clients.isEmpty()) {
            return;
        }
        for (int i = 0; i < clients.size(); i++) {
            DynamicIAPClient client = (DynamicIAPClient) clients.get(i);
            // A failing update is logged so the remaining clients are still updated.
            try {
                client.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(client.getProductFlagged(true) != null && client.getProductFlagged(true).state == DynamicIAPProduct.State.PURCHASED){
                // After a removal the next client shifts into index i, so i-- makes the loop look
                // at that index again. For example, removing index 1 of three clients moves the
                // old index 2 to 1, and that client is then checked.
                clients.remove(client);
                i--;
            }
        }
    }

    /**
     * Coins are added only when spendCost is true, with key parsed as the count, so key "500" adds
     * 500. PowerUp ids get either the outright marker or the subscription marker, and
     * revokeSubscription depends on which one is written. For "removeads", a subscription only
     * sets the in-memory flag, while an outright purchase equips the item.
     */
    public static void grantProduct(String productId, String key, boolean spendCost, boolean isViaSubscription) {
        String id = productId;
        if (id.equals("coins")) {
            if (spendCost == true) {
                ScoreManager.setCoins(ScoreManager.getCoins() + Integer.parseInt("" + key));
                ScoreManager.saveCoins();
            }
        } else if (id.startsWith("PowerUp")) {
            PlayerAbilitiesAndGuns.incrementBuyCount(id);
            PlayerAbilitiesAndGuns.unlockedItems.add(id);
            if (!isViaSubscription)
                Storage.putString(id + "_UNLOCKED_BY_DYNAMIC_IAP", id);
            else
                Storage.putString("purchasedBySubscription_" + id, "true");
        } else if (id.equalsIgnoreCase("removeads")) {
            if (isViaSubscription) {
                Game.areAdsDisabled = true;
            } else {
                InformationCenter.equipItem(id);
            }
        } else if(InformationCenter.getItem(id) != null)
            InformationCenter.equipItem(id);
    }

    /**
     * Must run before offers arrive: it replaces all collections, resets the tracking fields and
     * registers a new listener instance. pendingProducts stays null until it runs, and drawLocked
     * and autoImpression keep their values.
     */
    static public void resetState()
    {
        pendingProducts = new ArrayList();
        clients = new ArrayList();
        clientsByProductId = new DictionaryKeyValue();
        currentSpot2 = null;
        checking = false;
        lastViewId = -1;
        DynamicConfigManager.setListener(new DynamicConfigClient());
    }



    /**
     * True only for a client whose product is SHOWING and has no pending event.
     */
    public static boolean hasShowingProduct() {
        if (clients == null) {
            return false;
        }
        try {
            for (int i = 0; i < clients.size(); i++) {
                if (((DynamicIAPClient) clients.get(i)).product != null
                        && ((DynamicIAPClient) clients.get(i)).product.pendingEvent == null
                        && ((DynamicIAPClient) clients.get(i)).product.state == DynamicIAPProduct.State.SHOWING) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs an IMPRESSION event with the isAutoImpression flag and remembers that flag in
     * autoImpression.
     */
    public static void sendImpression(boolean isAutoImpression, DynamicIAPProduct product) {
            DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<String, Object>();
            params.put("isAutoImpression", isAutoImpression);
          product.logEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, params);
        autoImpression = isAutoImpression;
    }

    public static void sendStickerImpression(DynamicIAPProduct product) {
        product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
    }

    @Override
    public void onProductUpdated(DynamicIAPProduct product, boolean shedule) {
        try {
            if (clientsByProductId.containsKey(product.productId)) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(product.productId);
                if (product.state == DynamicIAPProduct.State.SHOWING)
                    client.targetSlide = product.slideTarget;
                clients.add(client);
                if(client.product.state == DynamicIAPProduct.State.SHOWING)
                    sendImpression(true, product);
                else
                    sendStickerImpression(product);

                return;
            }
            // Cached ids have already returned above, so at this point only shedule decides this
            // branch.
            if (shedule || clientsByProductId.containsKey(product.productId)) {

                DynamicIAPClient newClient = null;
                if(product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                    newClient = new DynamicSubClient(product);
                else
                     newClient = new DynamicIAPClient(product);
                clientsByProductId.put(product.productId, newClient);
                if (product.params != null && product.params.get("spot") != null) {
                    // The "spot" parameter is read as a String array; the first entry equal to
                    // currentSpot2 adds the client and ends the method.
                    String[] spots = (String[]) product.params.get("spot");
                    for (int j = 0; j < spots.length; j++) {
                        if (spots[j].equals(currentSpot2)) {
                            // This branch picks the impression kind from isUnchanged rather than
                            // from the product state.
                            if(newClient.isUnchanged()) {
                                sendImpression(true, product);
                            }
                            else
                                sendStickerImpression(product);
                            clients.add(newClient);
                            return;
                        }
                    }
                }
                // A scheduled product that fits no spot stays cached but is not shown.
                return;
            }
            DynamicIAPClient newClient = null;
            if(product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                newClient = new DynamicSubClient(product);
            else
                newClient = new DynamicIAPClient(product);
            if(newClient.isUnchanged()) {
                if(newClient.product.state == DynamicIAPProduct.State.SHOWING)
                    sendImpression(true, product);
                else
                    sendStickerImpression(product);
                clients.add(newClient);
            }
            // The client is cached even when it is not shown, so a later update for the same
            // product takes the first branch.
            clientsByProductId.put(product.productId, newClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductStatusChanged(DynamicIAPProduct product, String status) {
        // The loading bar is hidden even when the product is null.
        PlatformService.hideLoadingBar();
        if (product == null) {
            return;
        }
        Object[] ids = clientsByProductId.keys();
        // Each cached client is checked, and any whose product id matches receives the status; the
        // static painting flag is then cleared.
        for (int i = 0; i < ids.length; i++) {
            DynamicIAPClient client = (DynamicIAPClient) clientsByProductId.get(ids[i]);
            if (client.product.productId.equals(product.productId)) {
                client.onStatusChanged(status);
                DynamicIAPClient.painting = false;
            }
        }
    }

    @Override
    public boolean onPurchaseRequested(DynamicIAPProduct dynamicIAPProduct, IAPPurchase iapPurchase) {
        // The purchase is processed here before false is returned to the manager.
        dynamicIAPProduct.processPurchase(iapPurchase);
        PlatformService.hideLoadingBar();
        return false;
    }

    @Override
    public void onProductShown(DynamicIAPProduct dynamicIAPProduct) {
        PlatformService.hideLoadingBar();
    }

    /**
     * Spot changes arrive through refreshConfig each draw, so this callback does nothing.
     */
    @Override
    public void onSpotChanged(String s) {

    }

    @Override
    public void onConfigReset() {
    }

    @Override
    public void onIapPackReceived(JSONObject pack) {

    }
}
