/*
 * Same polling loop as the Swing version, but each second it reads downloader.parts, pushes the
 * averaged progress to the Android progress dialog and logs it. It stops at 99 or on a failed or
 * cancelled part.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$5 implements Runnable {

    public FileDownloader downloader;

    public void run() {

        try {
            while (true) {

                // render progress bar
                int progress_total = 0;
                boolean stopped = false;
                // Sum of all parts, then averaged once so truncation happens only a single time.
                for (int q = 0; q < downloader.partCount; q++) {
                    DownloadPart part = (DownloadPart) downloader.parts.get(q);
                    progress_total += part.progress;
                    stopped |= part.status == DownloadPart.STATUS_FAILURE || part.status == DownloadPart.STATUS_CANCELLED;
                }
                // With no parts the division is skipped and 0 is reported.
                if (downloader.partCount > 0)
                    progress_total /= downloader.partCount;

                // The anonymous runnable can only capture a final local, so this copy carries the
                // value computed in this pass.
                final int progress = progress_total;
                // The dialog is updated on the UI thread rather than on this polling thread.
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(progress);
                    }
                });
                Debug.logInfo("Setting progress of AAndroid progress dialog " + progress_total);

                if (progress_total >= 99 || stopped)
                    break;

                // still downloading, wait a second
                PlatformService.sleepThread(1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
