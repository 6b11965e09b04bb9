// Stand-in for the Facebook SDK's LoginResult (no registry serves the Facebook SDK as a jar). No
// login succeeds in the stand-in, so it makes no result itself.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
