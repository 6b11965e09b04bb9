// Stand-in for Google Identity's GoogleIdTokenCredential (no registry serves the googleid library
// as a jar): a Google ID token credential read from a credential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "id_token";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) throws GoogleIdTokenParsingException {
        if (data == null || data.getString(KEY_ID) == null || data.getString(KEY_ID_TOKEN) == null) {
            throw new GoogleIdTokenParsingException("The credential data holds no Google ID token");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }
}
