/*
 * Base for remote config sources. A subclass parses the server data in fetchAndActivate, and a
 * completed fetch becomes visible when onFetchCompleted sets the volatile flag that isAvailable
 * returns; nothing here ever clears that flag.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * A source of remote config values. RemoteConfigManager hands it the server data to parse into its
 * config map, and asks it whether it holds a config yet.
 */
public abstract class RemoteConfigProviderAbstract {
    /** Set once a fetch has completed; until then the provider has no values to give. */
    public volatile boolean fetchCompleted;

    /** Parses the config out of the server data into params and makes it the active config. */
    public abstract void fetchAndActivate(JSONObject jsonObject, DictionaryKeyValue params);

    public boolean isAvailable() {
        return fetchCompleted;
    }

    public void onFetchCompleted() {
        fetchCompleted = true;
    }

    /**
     * Goes through Debug at INFO level, so it prints only while Debug.enabled is set.
     */
    public void log(String tag, String message) {
        Debug.log("<<" + tag + ">> " + message);
    }
}
