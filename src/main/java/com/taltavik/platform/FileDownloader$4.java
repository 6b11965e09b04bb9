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
                // Reads downloader.parts directly; partCount must not exceed its size.
                for (int q=0;q<downloader.partCount;q++) {
                    DownloadPart part = (DownloadPart) downloader.parts.get(q);
                    progress_total += part.progress / downloader.partCount;
                }

                if ( downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress_total);
                    downloader.progressBar.setString(progress_total + " %");
                }

                // The stop is 99 because each share is truncated; parts that never finish keep it
                // looping.
                if (progress_total>=99)
                    break;

                // still downloading, wait a second
                PlatformService.sleepThread(1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
