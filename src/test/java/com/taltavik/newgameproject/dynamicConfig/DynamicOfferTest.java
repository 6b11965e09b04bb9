/*
 * Feeds purchase outcomes for an immediate offer to DynamicConfigClient and watches the coin
 * balance. The offer is registered through onProductUpdated, then given a failed status followed
 * by a status that names its own sku.
 */
package com.taltavik.newgameproject.dynamicConfig;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.GameCoreFixture;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dynamic offer shown at once (not scheduled for a spot): how its purchase ends reaches the
 * offer's client, which grants the offer's rewards only for a purchase that went through.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicOfferTest {

    @Test
    public void onlyABoughtOfferGrantsItsRewards() throws Exception {
        GameCoreFixture.start();
        // Starts from 10 coins so that any grant shows in the balance.
        ScoreManager.setCoins(10);
        // Client state is reset before the offer is registered.
        DynamicConfigClient.resetState();
        DynamicConfigClient offers = new DynamicConfigClient();
        DynamicIAPProduct offer = new DynamicIAPProduct(new JSONObject("{\"rewards\": {\"coins\": \"50\"}}"), "coinOffer");
        offers.onProductUpdated(offer, false);

        // A failed purchase leaves the balance at 10.
        offers.onProductStatusChanged(offer, DynamicIAPProduct.STATUS_FAILED);
        assertEquals(10, ScoreManager.getCoins());

        // the store reports the bought sku
        offers.onProductStatusChanged(offer, "coinOffer");
        // 10 + 50 from the offer's rewards.
        assertEquals(60, ScoreManager.getCoins());
    }
}
