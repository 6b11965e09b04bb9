// Stand-in for androidx.preference's PreferenceManager (no registry serves androidx.preference as a
// jar): hands on to the framework's android.preference.PreferenceManager, which uses the same
// default preferences file.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {
    private PreferenceManager() {
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
