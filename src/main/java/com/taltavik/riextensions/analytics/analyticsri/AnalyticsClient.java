package com.taltavik.riextensions.analytics.analyticsri;

public class AnalyticsClient {
}
