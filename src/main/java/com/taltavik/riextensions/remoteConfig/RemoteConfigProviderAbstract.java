package com.taltavik.riextensions.remoteConfig;

public abstract class RemoteConfigProviderAbstract {
}
