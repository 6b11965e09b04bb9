// Stand-in for Google's User Messaging Platform ConsentForm (no registry serves the UMP SDK as a
// jar). The stand-in has no form to show; see UserMessagingPlatform.
package com.google.android.ump;

public final class ConsentForm {
    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
