// Stand-in for Google Mobile Ads' LoadAdError (no registry serves the Ads SDK as a jar).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
