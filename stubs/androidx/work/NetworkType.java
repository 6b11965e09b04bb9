// Stand-in for androidx.work's NetworkType (no registry serves androidx.work as a jar).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
