package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigRefetchListener {
}
