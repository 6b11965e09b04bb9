// Stand-in for androidx.credentials' ClearCredentialException (no registry serves
// androidx.credentials as a jar). Clearing never fails in the stand-in, so it throws none itself.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
