package com.taltavik.riextensions;

public class BuildConfig {
}
