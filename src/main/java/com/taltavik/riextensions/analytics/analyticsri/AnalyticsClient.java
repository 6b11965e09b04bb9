/*
 * Lets the agent use its events file without knowing the platform's file system. The writeFile
 * overloads differ only by the append flag, and readFile is the only method declared to throw.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

/**
 * File access of the analytics agent, given by the game.
 */
public interface AnalyticsClient {
    void writeFile(String path, String data, boolean append);

    void writeFile(String path, String data);

    String readFile(String path) throws IOException;

    boolean fileExists(String path);

    String getPlatformName();
}
