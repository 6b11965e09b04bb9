// Stand-in for androidx.credentials' GetCredentialException (no registry serves
// androidx.credentials as a jar).
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    private final String type;

    public GetCredentialException(String type, String message) {
        super(message);
        this.type = type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + type + "): " + getMessage();
    }
}
