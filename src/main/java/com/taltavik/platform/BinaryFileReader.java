package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads an inflated text stream line by line, in UTF-8.
 */
public class BinaryFileReader extends FileReader{
    public final int bufferSize = 2048;
    public InputStream stream;

    public BinaryFileReader(String path) throws IOException {
        // If checkBundle is true, the stream stays null and later reads will fail.
        if (AssetsBundleManager.checkBundle(path)) return;
        this.stream = AssetsBundleManager.resolveBundleFile(path).read();
        // The first 15 bytes are skipped before inflation begins.
        byte[] bytes = new byte[15];
        stream.read(bytes);
        this.stream = new InflaterInputStream(stream);
    }

    public void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }
    }

    public String pendingText = "";
    public boolean finished = false;

    /**
     * Buffers until a newline is seen. Returns each line with its newline. At end of stream any
     * text without a trailing newline is dropped and null is returned.
     */
    public String readLine() throws IOException {

        while (pendingText != null && pendingText.indexOf('\n') == -1) {
           fillBuffer(this.stream);
        }
        if (pendingText == null)
            return null;

        String resultString = pendingText.substring(0, pendingText.indexOf('\n'));
        pendingText = pendingText.substring(pendingText.indexOf('\n') + 1);
        if (resultString != null) {
            resultString += '\n';
        }
        return resultString;
    }

    public final void fillBuffer(InputStream stream) throws IOException {
        byte[] byteBuffer = new byte[bufferSize];
        int bytesRead = stream.read(byteBuffer);
        if (bytesRead != -1) {
            // A multi-byte UTF-8 character split across two 2048-byte reads decodes incorrectly.
            String string = new String(byteBuffer, 0, bytesRead, "utf-8");
            pendingText += string;
        } else {
            pendingText = null;
        }
    }
}
