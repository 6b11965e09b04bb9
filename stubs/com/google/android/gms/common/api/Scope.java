// Stand-in for Google Play services' Scope (no registry serves play-services-base as a jar): an
// OAuth 2.0 scope that a sign-in asks to be granted.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
