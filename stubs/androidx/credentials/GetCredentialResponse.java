// Stand-in for androidx.credentials' GetCredentialResponse (no registry serves androidx.credentials
// as a jar). No credential is ever found by the stand-in, so it makes no response itself.
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
