// Stand-in for Google Identity Services' AuthorizationRequest (no registry serves
// play-services-auth as a jar): the scopes an authorization asks for.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the requested scopes, with no getter, where the SDK's class has getRequestedScopes
 * and offline-access options.
 */
public final class AuthorizationRequest {
    final List<Scope> requestedScopes;

    private AuthorizationRequest(List<Scope> requestedScopes) {
        this.requestedScopes = requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Scope> requestedScopes = new ArrayList<>();

        private Builder() {
        }

        public Builder setRequestedScopes(List<Scope> requestedScopes) {
            this.requestedScopes.clear();
            this.requestedScopes.addAll(requestedScopes);
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(new ArrayList<>(requestedScopes));
        }
    }
}
