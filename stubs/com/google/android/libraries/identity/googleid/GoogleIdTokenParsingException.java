// Stand-in for Google Identity's GoogleIdTokenParsingException (no registry serves the googleid
// library as a jar).
package com.google.android.libraries.identity.googleid;

public class GoogleIdTokenParsingException extends Exception {
    public GoogleIdTokenParsingException(String message) {
        super(message);
    }
}
