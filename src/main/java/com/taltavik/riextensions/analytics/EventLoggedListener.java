/*
 * One no-argument callback, so a listener cannot tell which event was logged.
 */
package com.taltavik.riextensions.analytics;

/**
 * Told once a queued event has been handed to every analytics provider.
 */
public interface EventLoggedListener {
    void onEventLogged();
}
