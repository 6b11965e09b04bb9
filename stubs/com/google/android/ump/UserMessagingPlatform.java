// Stand-in for Google's User Messaging Platform (no registry serves the UMP SDK as a jar). With the
// consent status unknown no consent form is required, so that form is dismissed at once without an
// error; the privacy options form is not available, which is reported as an error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.instance;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION,
                "Privacy options form is not available on this device"));
    }
}
