// Stand-in for the Facebook SDK's FacebookException (no registry serves the Facebook SDK as a jar).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
