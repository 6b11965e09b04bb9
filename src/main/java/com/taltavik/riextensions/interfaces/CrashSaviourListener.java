package com.taltavik.riextensions.interfaces;

public interface CrashSaviourListener {
}
