package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

public class RIAnalyticsMigrationUploadWorker {
}
