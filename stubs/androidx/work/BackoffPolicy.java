// Stand-in for androidx.work's BackoffPolicy (no registry serves androidx.work as a jar): how the
// wait before each retry of a work grows.
package androidx.work;

public enum BackoffPolicy {
    EXPONENTIAL,
    LINEAR
}
