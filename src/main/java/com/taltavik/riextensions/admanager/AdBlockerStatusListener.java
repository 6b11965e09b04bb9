package com.taltavik.riextensions.admanager;

public interface AdBlockerStatusListener {
}
