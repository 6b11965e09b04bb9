package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

public class WorkManagerHelper {
}
