// Stand-in for Google Mobile Ads' AgeRestrictedTreatment (no registry serves the Ads SDK as a jar).
package com.google.android.gms.ads;

public enum AgeRestrictedTreatment {
    UNSPECIFIED,
    CHILD
}
