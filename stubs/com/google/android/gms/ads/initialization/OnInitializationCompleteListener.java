// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (no registry serves the Ads SDK
// as a jar).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
