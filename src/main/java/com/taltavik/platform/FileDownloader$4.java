/*
 * Polls the downloader's parts once a second and writes their average progress to the Swing
 * progress bar when one is set. The loop ends when the average reaches 99 or when any part has
 * failed or been cancelled.
 */
package com.taltavik.platform;

class FileDownloader$4 implements Runnable
{
    public FileDownloader downloader;

    public void run() {

        try
        {
            while (true) {

                // render progress bar
                int progress_total = 0;
                boolean stopped = false;
                for (int q=0;q<downloader.partCount;q++) {
                    DownloadPart part = (DownloadPart) downloader.parts.get(q);
                    progress_total += part.progress;
                    stopped |= part.status == DownloadPart.STATUS_FAILURE || part.status == DownloadPart.STATUS_CANCELLED;
                }
                // Math.max keeps a partCount of 0 from dividing by zero. Example: parts at 100,
                // 100 and 98 sum to 298, and 298/3 truncates to 99, which ends the loop.
                progress_total /= Math.max(1, downloader.partCount);

                if ( downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress_total);
                    downloader.progressBar.setString(progress_total + " %");
                }

                // The stop is 99 because the average is truncated; parts that never finish keep it
                // looping.
                if (progress_total>=99 || stopped)
                    break;

                // still downloading, wait a second
                PlatformService.sleepThread(1000);

            }
        } catch (Exception e) {
            // Any exception, such as a parts list shorter than partCount, ends the polling.
            e.printStackTrace();
        }

    }

}
