// Stand-in for the Facebook SDK's FacebookSdk (no registry serves the Facebook SDK as a jar): the
// SDK's settings. Initialising succeeds; the stand-in sends nothing to a server.
package com.facebook;

public final class FacebookSdk {
    private static final String GRAPH_API_VERSION = "v18.0";

    private static boolean advertiserIDCollectionEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean autoInitEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static synchronized void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static synchronized void fullyInitialize() {
        fullyInitialized = true;
    }

    /**
     * The version is a fixed string in this stub, whereas the Facebook SDK's can be changed with
     * setGraphApiVersion.
     */
    public static String getGraphApiVersion() {
        return GRAPH_API_VERSION;
    }
}
