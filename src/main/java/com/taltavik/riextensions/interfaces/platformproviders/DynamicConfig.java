/*
 * Three abstract hooks: prepare, initialize, and applying the server's JSON feedback;
 * DynamicConfigGP forwards them to DynamicConfigManager.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import org.json.JSONObject;

/**
 * The platform's dynamic offers (dynamic IAP and subscription packs).
 */
public abstract class DynamicConfig {
    public abstract void prepare();

    public abstract void initialize();

    public abstract void applyServerFeedback(JSONObject serverFeedback);
}
