// Stand-in for Play Install Referrer's InstallReferrerStateListener (no registry serves the Install
// Referrer library as a jar).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
