/*
 * Implements the platform's dynamic-offer hooks by forwarding each to one DynamicConfigManager
 * static: prepare resets it, initialize dispatches the packs, and server feedback goes to
 * processConfigResponse.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import org.json.JSONObject;

/**
 * Play-side dynamic offers, run by DynamicConfigManager.
 */
public class DynamicConfigGP extends DynamicConfig {
    @Override
    public void prepare() {
        DynamicConfigManager.reset();
    }

    @Override
    public void initialize() {
        DynamicConfigManager.dispatchPacks();
    }

    @Override
    public void applyServerFeedback(JSONObject serverFeedback) {
        DynamicConfigManager.processConfigResponse(serverFeedback);
    }
}
