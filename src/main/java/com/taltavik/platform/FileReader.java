package com.taltavik.platform;

import java.io.IOException;

/**
 * Line-based reader; close() releases it once the lines have been read.
 */
public abstract class FileReader {
    public abstract void close() throws IOException;

    public abstract String readLine() throws IOException;
}
