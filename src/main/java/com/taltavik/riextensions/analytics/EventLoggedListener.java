package com.taltavik.riextensions.analytics;

public interface EventLoggedListener {
}
