/*
 * Two callbacks, one for each pack kind, so the game can build its offers from the params it
 * receives.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Told of the "params" of the iap_pack and sub_pack that the server feedback carries; null when
 * there was no feedback.
 */
public interface IAPPackListener {
    void onIapPackReceived(JSONObject iapPackParams);

    void onSubPackReceived(JSONObject subPackParams);
}
