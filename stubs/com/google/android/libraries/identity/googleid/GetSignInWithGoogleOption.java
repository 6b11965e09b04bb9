// Stand-in for Google Identity's GetSignInWithGoogleOption (no registry serves the googleid library
// as a jar): asks a credential request for a Google ID token for the given server client id.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static final class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            Bundle requestData = new Bundle();
            requestData.putString("server_client_id", serverClientId);
            return new GetSignInWithGoogleOption(requestData);
        }
    }
}
