/*
 * Runs one remote config refetch: it fetches the response text, parses it as a JSON object and
 * passes it to the listener field, or calls onRefetchFailed when parsing throws. The listener has
 * to be assigned before run, and a null listener drops the result.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.riextensions.remoteConfig.RemoteConfigRefetchListener;

import org.json.JSONObject;

class RIRemoteConfigProvider$1 implements Runnable {
    public RemoteConfigRefetchListener listener;
    RIRemoteConfigProvider$1() {
    }

    @Override
    public void run() {
        String response = RIRemoteConfigProvider.fetchRemoteConfigString();
        try {
            JSONObject remoteConfig = new JSONObject(response);
            if (this.listener != null) {
                this.listener.onRefetchCompleted(remoteConfig, "Refetch Completed");
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onRefetchFailed();
            }
        }
    }
}
