// Stand-in for Google Play services' ApiException (no registry serves play-services-base as a
// jar): a failed Google Play services call, with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * The SDK's ApiException also offers getStatusCode.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
