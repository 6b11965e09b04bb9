// Stand-in for Google Mobile Ads' InitializationStatus (no registry serves the Ads SDK as a jar).
// The stand-in starts no mediation adapter, so there is no adapter status to tell.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
