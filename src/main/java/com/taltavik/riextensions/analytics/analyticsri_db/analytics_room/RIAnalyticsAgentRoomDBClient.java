package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

public class RIAnalyticsAgentRoomDBClient {
}
