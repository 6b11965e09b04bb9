/*
 * Keeps the steps of a cloud data restore in a private prefs file, one committed string per key,
 * under a common prefix. At launch verifyIntegrityOfDataAfterDataRestore reads the stored progress
 * and decides to go on, to roll back, or to stop sync. A restore that reached "done" is checked by
 * comparing the integrity id stored here with the id inside each restored prefs file. A rollback
 * rewrites the prefs from the backup folder. The report is cleared once the outcome is settled.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Progress of a restore of cloud data, kept in the non-cloud prefs so that it outlives the restart
 * (or a crash) in the middle of it. At the next launch the report tells whether the restored data
 * is whole; a restore that broke off is rolled back to the backup taken before it.
 * Progress steps: start, backupDone, writing, done (or failed).
 */
public class CloudSyncDataRestoreReport {
    /**
     * The same name is skipped by createPrefsZip and deleteStorage and dropped from restored and
     * backed-up data, so this report is never uploaded, deleted or overwritten by a restore.
     */
    public static final String PREFS = "com.taltavik.non_cloud_prefs";
    public static final String PREFIX = "cloudSyncRestore_";

    public static SharedPreferences getPrefs() {
        return ExtensionManager.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores one entry of the report at once (commit), so a crash right after keeps it. */
    public static void record(String key, String value) {
        CloudSyncUtils.log("restore report " + key + ": " + value, CloudSyncDataRestoreReport.class);
        // commit writes to disk before returning, so the step is stored even if the process dies
        // on the next line.
        getPrefs().edit().putString(PREFIX + key, value).commit();
    }

    public static String get(String key) {
        return getPrefs().getString(PREFIX + key, null);
    }

    /**
     * Removes exactly the three keys this class writes, so the next launch sees no progress and
     * returns "continue" at once.
     */
    public static void clear() {
        getPrefs().edit()
                .remove(PREFIX + "progress")
                .remove(PREFIX + "integrityCheckID")
                .remove(PREFIX + "files")
                .commit();
    }

    /**
     * Checks the last restore at launch. Returns "continue" when there was none or it is whole,
     * "restart" when a broken restore was rolled back to the backup (the app must reload its
     * prefs), and "return" when the rollback itself failed, which stops cloud sync for this
     * session so the broken data is not uploaded.
     */
    public static String verifyIntegrityOfDataAfterDataRestore() {
        String progress = get("progress");
        if (progress == null) return "continue";

        CloudSyncUtils.log("last restore progress: " + progress, CloudSyncDataRestoreReport.class);

        // Nothing was overwritten before "writing"
        if (progress.equals("start") || progress.equals("backupDone")) {
            clear();
            return "continue";
        }

        // Example: "done" with every file carrying the stored id gives "continue"; "writing",
        // "failed", or "done" with a mismatching id falls through to the rollback.
        if (progress.equals("done") && isRestoredDataWhole()) {
            clear();
            return "continue";
        }

        // The report is cleared whether the rollback worked or not, so the next launch does not
        // try it again.
        String result = restoreBackup() ? "restart" : "return";
        clear();
        return result;
    }

    /** Every file written by the restore must carry the id of that restore. */
    public static boolean isRestoredDataWhole() {
        String integrityCheckID = get("integrityCheckID");
        String files = get("files");
        if (integrityCheckID == null || files == null) return false;
        // An empty list means no file was written with an id, which counts as whole.
        if (files.isEmpty()) return true;
        Context context = ExtensionManager.getContext();
        String[] fileNames = files.split(",");
        for (int i = 0; i < fileNames.length; i++) {
            // A file missing the id key gives null and fails the check like a different id.
            String id = context.getSharedPreferences(fileNames[i], Context.MODE_PRIVATE).getString("integrityCheckID", null);
            if (!integrityCheckID.equals(id)) {
                CloudSyncUtils.log("integrity check failed for " + fileNames[i], CloudSyncDataRestoreReport.class);
                return false;
            }
        }
        return true;
    }

    /** Writes the prefs saved by CloudSyncUtils.backupSharedPrefs back; the non-cloud prefs stay. */
    public static boolean restoreBackup() {
        Context context = ExtensionManager.getContext();
        File backup = new File(context.getApplicationInfo().dataDir, "shared_prefs_backup");
        if (!backup.isDirectory()) return false;
        Map<String, List<SharedPrefsWriter.KeyEntry>> data = SharedPrefsWriter.readXmlFolder(backup.getPath());
        // The non-cloud prefs in the backup are not written back, so the rollback cannot overwrite
        // the report being checked.
        data.remove(PREFS + ".xml");
        // An empty backup is treated as a failed rollback, which makes the caller stop sync with
        // "return".
        if (data.isEmpty()) return false;
        HashMap status = SharedPrefsWriter.saveToSharedPrefs(context, data, null);
        CloudSyncUtils.log("backup restored: " + status.get("status"), CloudSyncDataRestoreReport.class);
        return "success".equals(status.get("status"));
    }
}
