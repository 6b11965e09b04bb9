/*
 * Provides a static no-op method; invoking it changes no state and returns immediately.
 */
package stubs;

public abstract class EmptyCallbacks {
    public static void doNothing() {}
}
