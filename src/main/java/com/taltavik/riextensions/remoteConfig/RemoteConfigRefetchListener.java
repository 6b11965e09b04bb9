/*
 * Refetch outcome callback: the new config and a message on success, nothing on failure.
 */
package com.taltavik.riextensions.remoteConfig;

import org.json.JSONObject;

/**
 * Result of a remote config refetch.
 */
public interface RemoteConfigRefetchListener {
    void onRefetchCompleted(JSONObject remoteConfig, String message);

    void onRefetchFailed();
}
