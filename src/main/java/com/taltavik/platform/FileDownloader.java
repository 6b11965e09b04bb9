package com.taltavik.platform;

import javax.swing.JProgressBar;

/**
 * File downloader
 *
 * Supports multiple download "parts" of a file.
 */
public class FileDownloader
{



    /**
     * May be null; the progress loops skip it then.
     */
    public JProgressBar progressBar;

    /**
     * Number of parts read by the progress loops.
     */
    public int partCount;

    public ArrayList parts;
}
