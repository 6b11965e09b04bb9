/*
 * Downloads one byte range of a URL into a file with the libGDX Net API, resuming from whatever
 * the file already holds. download sets status and sends the request through the shared
 * AssetsBundleManager client. The response listener then streams the body into the file, updates
 * progress and sets the final status, so callers poll status and progress after download returns.
 * usePost, formParams and timeOutChecker are read during download and must be set before it.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

//Responsible for downloading a piece of content.
class DownloadPart {
    /**
     * Set to 1 when download starts, then to a final value by the early-exit check or the response
     * callbacks.
     */
    public int status;
    public String url;
    public FileHandle file;
    public long rangeStart;
    public long rangeEnd;
    public boolean resuming = false;
    /**
     * Percentage of the expected range read so far in the current response.
     */
    public int progress;
    public boolean usePost;
    public Map formParams;
    /**
     * Optional; polled after each chunk, and when it reports a timeout the copy stops and the part
     * is marked failed.
     */
    public TimeOutChecker timeOutChecker;


    public DownloadPart(final String url, FileHandle f, long start, long end) {
        this.url = url;
        file = f;
        rangeStart = start;
        rangeEnd = end;

    }

    public void download() {

        if (!ExtensionGDX.isDebugMode())
            System.out.println("[ABM-E][CLD] DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-" + rangeEnd);

        // status codes: 1 downloading, 2 downloaded, 3 error, 4 cancelled
        status = 1;
        resuming = false;
        try {
            if (file.exists()) {
                if (!ExtensionGDX.isDebugMode())
                    System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..." + file.length());
                // Resumes after the bytes already on disk. Example: a range of 0 to 4096 with a
                // 1000-byte file requests from 1000.
                rangeStart += file.length();
                resuming = true;
                // When the file already covers the range, the part is marked done without any
                // request.
                if (rangeStart >= rangeEnd) {
                    progress = 100;
                    status = 2;

                    return;
                }
            }
            final Net.HttpRequest request = new Net.HttpRequest(usePost ? Net.HttpMethods.POST : Net.HttpMethods.GET);
            request.setHeader("Range", "Bytes=" + (rangeStart) + "-" + rangeEnd);
            request.setUrl(url);

            // Timeout in milliseconds for the request.
            request.setTimeOut(30000);
            if (formParams != null) {
                // Form parameters are encoded by HttpParametersUtils into the request body.
                request.setContent(HttpParametersUtils.convertHttpParameters(formParams));
            }
            // Makes sure the shared client exists before it is used.
            AssetsBundleManager.ensureNetClient();
            AssetsBundleManager.netClient.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        int statusCode = (httpResponse.getStatus().getStatusCode());
                        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                            // Size of the requested range, used as the denominator for progress.
                            // Example: a range of 1000 to 3048 gives 2048, so 1024 bytes read
                            // gives progress 50.
                            long bytesToRead = rangeEnd - rangeStart;
                            is = httpResponse.getResultAsStream();
                            // Appends when resuming with a 206 reply and overwrites otherwise,
                            // since a 200 reply starts from the beginning of the file.
                            os = file.write(resuming && statusCode == HttpURLConnection.HTTP_PARTIAL);
                            int read = 0;
                            byte bytes[] = new byte[1024];
                            long totalRead = 0;
                            boolean forceTimeOut = false;
                            // Copies in 1024-byte chunks until the stream ends.
                            while ((read = is.read(bytes, 0, bytes.length)) != -1) {
                                os.write(bytes, 0, read);
                                totalRead += read;
                                progress = (int) (((double) totalRead / bytesToRead) * 100);
                                if (timeOutChecker != null && timeOutChecker.isTimeout()) {
                                    forceTimeOut = true;
                                    break;
                                }
                            }
                            is.close();
                            os.close();

                            if (forceTimeOut) {
                                status = 3;
                                if (!ExtensionGDX.isDebugMode())
                                    System.out.println("[ABM-E][CLD]DownloadPart force timeout");
                            } else {
                                status = 2;
                            }

                            if (!ExtensionGDX.isDebugMode())
                                System.out.println("[ABM-E][CLD] bytes read " + totalRead);
                        } else {

                            // Any other HTTP status counts as a failure.
                            if (!ExtensionGDX.isDebugMode())
                                System.out.println("[ABM-E][CLD] Response Failed exception " + url);
                            status = 3;
                        }
                    } catch (Throwable exception) {
                        if (!ExtensionGDX.isDebugMode())
                            System.out.println("ABM-E][CLD] Response Failed exception " + url);

                        exception.printStackTrace();
                        status = 3;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Any path that did not finish as downloaded, including thrown exceptions,
                        // ends with status 3.
                        if (status != 2)
                            status = 3;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    if (!ExtensionGDX.isDebugMode())
                        System.out.println("[ABM-E][CLD] Response Failed Failed " + url);

                    t.printStackTrace();
                    status = 3;
                }

                @Override
                public void cancelled() {
                    if (!ExtensionGDX.isDebugMode())
                        System.out.println("[ABM-E][CLD] downloadStatus = STATUS_CANCELED " + url);

                    // A cancelled request is recorded apart from a failure.
                    status = 4;
                }
            });
        } catch (Exception err) {
            // An exception while building or sending the request is only printed, and status then
            // stays at 1.
            err.printStackTrace();
        }
    }
}
