// Stand-in for androidx.credentials' CredentialOption (no registry serves androidx.credentials as
// a jar): one kind of credential that a request asks for.
package androidx.credentials;

import android.os.Bundle;

public abstract class CredentialOption {
    final String type;
    final Bundle requestData;

    protected CredentialOption(String type, Bundle requestData) {
        this.type = type;
        this.requestData = requestData;
    }
}
