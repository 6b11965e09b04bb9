// Stand-in for androidx.credentials' CredentialManagerCallback (no registry serves
// androidx.credentials as a jar).
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
