/*
 * Single callback carrying only the boolean result.
 */
package com.taltavik.riextensions.admanager;

/**
 * Result of the ad blocker check.
 */
public interface AdBlockerStatusListener {
    void onResult(boolean adBlockerDetected);
}
