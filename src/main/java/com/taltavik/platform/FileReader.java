package com.taltavik.platform;

import java.io.IOException;

/**
 * Line-based reader; open() must be called before readLine().
 */
public abstract class FileReader {
    public abstract void open() throws IOException;

    public abstract String readLine() throws IOException;
}
