// Stand-in for androidx.core's NotificationManagerCompat (no registry serves androidx.core as a
// jar): hands on to the framework's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationManagerCompat {
    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // Before API 24 the framework cannot tell, and notifications could not be turned off per app.
        return Build.VERSION.SDK_INT < 24 || notificationManager.areNotificationsEnabled();
    }
}
