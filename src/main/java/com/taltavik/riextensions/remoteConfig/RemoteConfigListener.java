/*
 * Callback through which implementers receive a RemoteConfigManager.RemoteConfigState value.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {
    void onRemoteConfigState(RemoteConfigManager.RemoteConfigState remoteConfigState);
}
