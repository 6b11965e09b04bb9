package com.taltavik.riextensions.analytics.analyticsri.compression;

public class Base64EncoderAndroid {
}
