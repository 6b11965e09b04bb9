package com.taltavik.platform;

class FileDownloader$2 implements Runnable
{

    public ArrayList parts;
    public FileDownloader downloader;

    public void run() {

        try
        {
            // Polls every second until the summed progress reaches 99.
            while (true) {

                // render progress bar
                int progress_total = 0;
                boolean stopped = false;
                for (int q=0;q<downloader.partCount;q++) {
                    DownloadPart part = (DownloadPart) parts.get(q);
                    // The raw progress is summed first and divided once below, so parts that
                    // are all at 100 give exactly 100.
                    progress_total += part.progress;
                    stopped |= part.status == DownloadPart.STATUS_FAILURE || part.status == DownloadPart.STATUS_CANCELLED;
                }
                progress_total /= downloader.partCount;

                if ( downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress_total);
                    downloader.progressBar.setString(progress_total + " %");
                }

                // The stop is 99, not 100, or a failed or cancelled part.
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
