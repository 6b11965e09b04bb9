// Stand-in for Google Mobile Ads' OnPaidEventListener (no registry serves the Ads SDK as a jar).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
