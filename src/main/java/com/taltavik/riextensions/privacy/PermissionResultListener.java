package com.taltavik.riextensions.privacy;

public interface PermissionResultListener {
}
