/*
 * Holds an empty ButtonStore interface and a four-value Outcome enum. Neither one has behaviour
 * here.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

public final class MockStoreButtonCache {

    public interface ButtonStore {
    }

    public enum Outcome {
        REUSED_CACHED,
        DOWNLOADED,
        DOWNLOAD_FAILED,
        NO_URL
    }

}
