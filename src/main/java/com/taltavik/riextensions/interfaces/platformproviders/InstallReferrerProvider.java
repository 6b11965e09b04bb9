/*
 * storeReferrer takes the referrer text, where it came from, and whether an install broadcast
 * delivered it.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's install referrer: tracking it at start-up and storing one that a store link or
 * an install broadcast gives.
 */
public abstract class InstallReferrerProvider {
    public abstract void startReferrerTracking();

    public abstract void storeReferrer(String referrer, String source, boolean isInstallBroadcast);
}
