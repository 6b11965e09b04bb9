// Stand-in for androidx.credentials' CustomCredential (no registry serves androidx.credentials as
// a jar): a credential of a type that a provider library defines.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
