/*
 * Gets the request code with parallel arrays of permissions and their grant results.
 */
package com.taltavik.riextensions.privacy;

/**
 * One-shot receiver of a runtime permission result.
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
