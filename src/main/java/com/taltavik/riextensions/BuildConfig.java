package com.taltavik.riextensions;

/**
 * Build flags of the extension library.
 */
public final class BuildConfig {
    /** The game is directed at children: ads are requested as child-directed. */
    public static final boolean CHILD_DIRECTED = false;
    /** Builds without ad SDKs. */
    public static final boolean ADS_DISABLED = false;
}
