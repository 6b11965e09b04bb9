// Stand-in for androidx.work's ExistingWorkPolicy (no registry serves androidx.work as a jar): what
// enqueueing unique work does to unfinished work of the same name.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE,
    KEEP
}
