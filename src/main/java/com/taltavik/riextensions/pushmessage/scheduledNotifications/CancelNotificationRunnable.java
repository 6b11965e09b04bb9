package com.taltavik.riextensions.pushmessage.scheduledNotifications;

/**
 * Runnable to cancel a single scheduled notification.
 */
class CancelNotificationRunnable implements Runnable {
    public int notificationId;

    @Override
    public void run() {
        // cancelAlarm rebuilds the PendingIntent from this id, so notificationId must match the id
        // that was scheduled.
        NotificationManager.cancelAlarm(notificationId); // Cancel the alarm for this notification ID
    }
}
