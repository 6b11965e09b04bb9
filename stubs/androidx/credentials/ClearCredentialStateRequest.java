// Stand-in for androidx.credentials' ClearCredentialStateRequest (no registry serves
// androidx.credentials as a jar): asks the providers to forget the signed-in user.
package androidx.credentials;

public final class ClearCredentialStateRequest {
}
