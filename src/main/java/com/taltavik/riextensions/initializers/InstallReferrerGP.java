/*
 * Forwards referrer work to the static InstallReferrer class. startReferrerTracking sends install
 * data when needed, and storeReferrer passes the referrer, source and broadcast flag through
 * unchanged.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.InstallReferrer.InstallReferrer;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;

public class InstallReferrerGP extends InstallReferrerProvider {
    @Override
    public void startReferrerTracking() {
        InstallReferrer.sendInstallDataIfNeeded();
    }

    @Override
    public void storeReferrer(String referrer, String source, boolean isInstallBroadcast) {
        InstallReferrer.handleReferrerIntent(referrer, source, isInstallBroadcast);
    }
}
