// Stand-in for Google Mobile Ads' RequestConfiguration (no registry serves the Ads SDK as a jar).
package com.google.android.gms.ads;

/**
 * Carries only the age-restricted treatment; the SDK's class also holds test device ids and
 * content ratings.
 */
public final class RequestConfiguration {
    private final AgeRestrictedTreatment ageRestrictedTreatment;

    private RequestConfiguration(AgeRestrictedTreatment ageRestrictedTreatment) {
        this.ageRestrictedTreatment = ageRestrictedTreatment;
    }

    public Builder toBuilder() {
        return new Builder().setAgeRestrictedTreatment(ageRestrictedTreatment);
    }

    public static final class Builder {
        private AgeRestrictedTreatment ageRestrictedTreatment = AgeRestrictedTreatment.UNSPECIFIED;

        public Builder setAgeRestrictedTreatment(AgeRestrictedTreatment ageRestrictedTreatment) {
            this.ageRestrictedTreatment = ageRestrictedTreatment;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(ageRestrictedTreatment);
        }
    }
}
