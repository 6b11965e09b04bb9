// Stand-in for Play Install Referrer's InstallReferrerClient (no registry serves the Install
// Referrer library as a jar). It answers as a device without the Play Store: setting up the
// connection ends with SERVICE_UNAVAILABLE, and no referrer can be read.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public final class InstallReferrerClient {
    private InstallReferrerClient() {
    }

    /**
     * The context is ignored; the real client binds through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    /** No connection is ever made, so there is none to close. */
    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new RemoteException("Not connected: the Play Store is not available on this device");
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }
}
