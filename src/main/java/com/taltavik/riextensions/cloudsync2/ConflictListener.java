/*
 * Callback for cloud data conflicts and for the end of sync passes.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Told when newer cloud data than the local data is found, and when a sync pass has finished.
 */
public interface ConflictListener {
    void onConflictDetected();

    void onSyncFinished();
}
