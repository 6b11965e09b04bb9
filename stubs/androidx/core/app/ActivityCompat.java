// Stand-in for androidx.core's ActivityCompat (no registry serves androidx.core as a jar): hands
// the runtime permission calls on to the framework's Activity. Runtime permissions exist from
// API 23; before that every permission is granted at install time and no rationale is shown.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    /** The answer comes to the activity's onRequestPermissionsResult (API 23 and later). */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike androidx, which answers through the activity's callback itself below API 23, this
        // calls Activity.requestPermissions at every API level.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
