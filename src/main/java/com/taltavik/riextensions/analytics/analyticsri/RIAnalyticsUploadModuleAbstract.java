/*
 * Interface only: a module names its endpoint, drops what it sent and is told when an upload ends.
 */
package com.taltavik.riextensions.analytics.analyticsri;

/**
 * A way of uploading the stored analytics events.
 */
public interface RIAnalyticsUploadModuleAbstract {
    String getUploadUrl();

    void removeUploadedData(String uploadedData, boolean isLtv);

    void onUploadComplete();
}
