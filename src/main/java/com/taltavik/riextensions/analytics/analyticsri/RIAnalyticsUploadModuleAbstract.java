package com.taltavik.riextensions.analytics.analyticsri;

public abstract class RIAnalyticsUploadModuleAbstract {
}
