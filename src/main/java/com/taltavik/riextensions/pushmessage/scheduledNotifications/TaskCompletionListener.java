/*
 * Declares a single no-argument callback that is run when a task completes.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public interface TaskCompletionListener {
    void onComplete();
}
