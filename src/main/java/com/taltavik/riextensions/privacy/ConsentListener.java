/*
 * Callback contract with two no-argument hooks for implementers to fill in.
 */
package com.taltavik.riextensions.privacy;

public interface ConsentListener {
    void onConsentUpdated();
    void onConsentDismissed();
}
