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
                for (int q=0;q<downloader.partCount;q++) {
                    DownloadPart part = (DownloadPart) parts.get(q);
                    // Each part's share is truncated separately. Example: three parts at 100 give
                    // 33 each, so 99, never 100.
                    progress_total += part.progress / downloader.partCount;
                }

                if ( downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress_total);
                    downloader.progressBar.setString(progress_total + " %");
                }

                // The stop is 99, not 100, because the truncated shares can fall short of 100. A
                // failed part never gets there, so the loop does not end.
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
