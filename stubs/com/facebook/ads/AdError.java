// Stand-in for Meta Audience Network's AdError (no registry serves the Audience Network SDK as a
// jar).
package com.facebook.ads;

public final class AdError {
    static final int NO_FILL_ERROR_CODE = 1001;
    static final int NOT_LOADED_ERROR_CODE = 7004;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
