package com.taltavik.riextensions.analytics.analyticsri.compression;

public class GzipUtils {
}
