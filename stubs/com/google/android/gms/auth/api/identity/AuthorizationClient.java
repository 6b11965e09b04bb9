// Stand-in for Google Identity Services' AuthorizationClient (no registry serves play-services-auth
// as a jar). It answers as a device without Google Play services: every authorization fails with
// an ApiException, through the task's failure listeners.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AuthorizationClient {
    // The status code of a call made where Google Play services is missing.
    private static final int API_NOT_CONNECTED = 17;
    private static final String NOT_AVAILABLE = "Google Play services is not available on this device";

    AuthorizationClient() {
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        // Always fails; the real client asks Google Play services, which may grant the scopes.
        return Tasks.forException(new ApiException(API_NOT_CONNECTED, NOT_AVAILABLE));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        throw new ApiException(API_NOT_CONNECTED, NOT_AVAILABLE);
    }
}
