// Stand-in for Google's User Messaging Platform FormError (no registry serves the UMP SDK as a
// jar).
package com.google.android.ump;

/**
 * The SDK's FormError also offers getErrorCode.
 */
public final class FormError {
    static final int INTERNAL_ERROR = 1;
    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FormError " + errorCode + ": " + message;
    }
}
