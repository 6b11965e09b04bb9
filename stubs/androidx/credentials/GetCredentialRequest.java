// Stand-in for androidx.credentials' GetCredentialRequest (no registry serves androidx.credentials
// as a jar).
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    final List<CredentialOption> credentialOptions;
    final boolean preferImmediatelyAvailableCredentials;

    private GetCredentialRequest(List<CredentialOption> credentialOptions, boolean preferImmediatelyAvailableCredentials) {
        this.credentialOptions = credentialOptions;
        this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials;
    }

    public static final class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();
        private boolean preferImmediatelyAvailableCredentials;

        public Builder addCredentialOption(CredentialOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        public Builder setPreferImmediatelyAvailableCredentials(boolean preferImmediatelyAvailableCredentials) {
            this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials;
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(credentialOptions), preferImmediatelyAvailableCredentials);
        }
    }
}
