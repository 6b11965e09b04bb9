/*
 * Reads UTF-8 text lines from a bundled file, skipping its first 15 bytes and inflating the rest
 * as a zlib stream. fillBuffer decodes chunks into pendingText and holds back the bytes of a split
 * multi-byte character in carryBytes. readLine cuts lines from pendingText and refills as needed.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

public class BinaryFileReader extends FileReader{
    public final int bufferSize = 2048;
    public InputStream stream;

    public BinaryFileReader(String path) throws IOException {
        // When checkBundle returns true the stream stays null.
        if (AssetsBundleManager.checkBundle(path)) return;
        this.stream = AssetsBundleManager.resolveBundleFile(path).read();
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
    private byte[] carryBytes = new byte[0];

    /**
     * Returns how many leading bytes form complete UTF-8 characters: it steps back over at most
     * three continuation bytes to the lead byte, then checks whether the bytes from there reach
     * the length the lead calls for. Example: a buffer ending E2 82 has lead E2 needing 3 bytes
     * but only 2 present, so both are left out.
     */
    private static int completeLength(byte[] b, int len) {
        int i = len - 1;
        while (i >= 0 && len - i < 4 && (b[i] & 0xC0) == 0x80) i--;
        if (i < 0) return len;
        int lead = b[i] & 0xFF;
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return len - i < need ? i : len;
    }

    /**
     * Buffers until a newline is seen. Returns each line with its newline. At end of stream a last
     * line without a trailing newline is returned with one, and then null is returned.
     */
    public String readLine() throws IOException {

        // Refills until a newline is buffered or end of stream sets pendingText to null.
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
        byte[] byteBuffer = new byte[carryBytes.length + bufferSize];
        System.arraycopy(carryBytes, 0, byteBuffer, 0, carryBytes.length);
        int bytesRead = stream.read(byteBuffer, carryBytes.length, bufferSize);
        if (bytesRead != -1) {
            // An incomplete multi-byte UTF-8 character at the end is kept for the next read.
            int total = carryBytes.length + bytesRead;
            int cut = completeLength(byteBuffer, total);
            String string = new String(byteBuffer, 0, cut, "utf-8");
            carryBytes = Arrays.copyOfRange(byteBuffer, cut, total);
            pendingText += string;
        } else {
            // At end of stream, empty pending text becomes null so readLine stops; otherwise a
            // newline is appended so the last line can still be returned.
            pendingText = pendingText.isEmpty() ? null : pendingText + '\n';
        }
    }
}
