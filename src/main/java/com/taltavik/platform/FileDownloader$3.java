package com.taltavik.platform;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$3 implements Runnable
{

    public ArrayList parts;
    public FileDownloader downloader;

    public void run() {

        try
        {
            while (true) {

                // render progress bar
                int progress_total = 0;
                boolean stopped = false;
                // Average of the parts' progress, divided once after summing; the parts list is the
                // one held here, not downloader.parts.
                for (int q=0;q<downloader.partCount;q++) {
                    DownloadPart part = (DownloadPart) parts.get(q);
                    progress_total += part.progress;
                    stopped |= part.status == DownloadPart.STATUS_FAILURE || part.status == DownloadPart.STATUS_CANCELLED;
                }
                progress_total /= downloader.partCount;

                final int progress = progress_total;
                  // The dialog is updated on the UI thread; progress is copied to a final local
                  // for the inner Runnable.
                  Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(progress);
                    }
                });
                System.out.println("Setting progress of AAndroid progress dialog " + progress_total);

                // The stop is 99 because truncation can keep the average below 100, or a failed
                // or cancelled part.
                if (progress_total>=99 || stopped)
                    break;

                // still downloading, wait a second
                PlatformService.sleepThread(1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
