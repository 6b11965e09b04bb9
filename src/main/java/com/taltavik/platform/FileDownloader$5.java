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
                // Integer share per part, truncated. Example: two parts at 99 give 49 each, 98.
                for (int q = 0; q < downloader.partCount; q++) {
                    DownloadPart part = (DownloadPart) downloader.parts.get(q);
                    progress_total += part.progress / downloader.partCount;
                }

                final int progress = progress_total;
                // Dialog changes must run on the UI thread, so the value is captured as final
                // first.
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(progress);
                    }
                });
                Debug.logInfo("Setting progress of AAndroid progress dialog " + progress_total);

                // The stop is 99 because truncation can keep the sum below 100; a part stuck below
                // that keeps this polling.
                if (progress_total >= 99)
                    break;

                // still downloading, wait a second
                PlatformService.sleepThread(1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
