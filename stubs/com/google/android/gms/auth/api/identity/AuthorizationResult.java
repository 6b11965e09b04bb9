// Stand-in for Google Identity Services' AuthorizationResult (no registry serves play-services-auth
// as a jar). No authorization succeeds in the stand-in, so it makes no result itself.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class AuthorizationResult {
    private final PendingIntent pendingIntent;

    public AuthorizationResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** Whether the user must still grant the scopes, through getPendingIntent(). */
    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
