/*
 * Fetches one byte range of a URL into a local file through libGDX's asynchronous HTTP client,
 * resuming from the bytes a previous run left in the file. download() only prepares and sends the
 * request; the listener callbacks later write the data and set progress (0 to 100) and status, so
 * callers poll those public fields from other threads. The range, URL and file must be set before
 * download() is called.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * Downloads a single byte range of a file and keeps track of its status and progress.
 *
 */
class DownloadPart
{

    /**
     * Status codes; status is 0 until download() runs, then STARTED until a callback or the
     * early-completion check replaces it.
     */
    public static final int STATUS_COMPLETED = 2	;

    public static final int STATUS_STARTED = 1	;
    public static final int STATUS_FAILURE = 3;

    public static final int STATUS_CANCELLED = 4	;

    public String url;
    public FileHandle file;
    /**
     * True when an existing file was found; together with a 206 reply it makes the response append
     * to the file instead of overwriting it.
     */
    public boolean resumed;
    public int status;
    public long rangeStart;
    public long rangeEnd;
    /**
     * Percent of this request's bytes received, not of the whole range when resuming.
     */
    public int progress;



    public void download() {

        System.out.println("DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-" + rangeEnd );

   		status = this.STATUS_STARTED ;

        this.resumed = false;

        try {
            // check if file partially exists already
            if ( file.exists() ) {
                System.out.println("DownloadPart file detected: resuming..." + file.length());
                // Example: range 0-1000 with 400 bytes on disk becomes 400-1000, so only the rest
                // is requested.
                rangeStart += file.length(); // new starting position
                this.resumed = true;

                // A file that already covers the range needs no request, so the part is completed
                // at once.
                if (rangeStart >= rangeEnd ) {
                    this.progress = 100;
                    status = this.STATUS_COMPLETED ;
                    return; // nothing to do!
                }

            }


            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
            httpRequest.setHeader("Range", "Bytes=" + rangeStart + "-" + rangeEnd );
            httpRequest.setUrl(url);
            // The call returns at once and the listener runs later on the HTTP client's thread, so
            // download() ends with status still STARTED.
            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

                @Override
                public void cancelled() {
                    status = STATUS_CANCELLED;
                }

                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {

                    InputStream is = null;
                    OutputStream os = null;

                    try {

                        // Response code from server
                        int responseCode = httpResponse.getStatus().getStatusCode();

                        // accept full (200) or partial (206) content
                        if (responseCode!= 200 && responseCode!= 206)
                        {
                            System.out.print("Response Failed exception " + url);
                            status = STATUS_FAILURE ;
                            return;
                        }



                        // Computed from the shifted start, so with 400 bytes of 0-1000 on disk
                        // this is 600 and progress counts only the new bytes.
                        final long totalBytes = (rangeEnd - rangeStart );

                        // grab the content
                        is = httpResponse.getResultAsStream();

                        // append when resuming with a partial (206) reply, otherwise start a
                        // new file: a full (200) reply starts from the beginning of the file
                        if (resumed && responseCode == 206) {
                            os = file.write(true);
                        } else {
                            os = file.write(false);
                        }

                        byte[] buffer = new byte[1024];
                        long _byteCounter = 0;
                        int bytesRead;
                        while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                            os.write(buffer, 0, bytesRead);
                            _byteCounter += bytesRead;

                            // Example: 300 of 600 bytes read gives (300/600)*100 = 50; the cast
                            // truncates, so 299 bytes give 49.
                            progress = (int) (((double)_byteCounter/totalBytes)*100);
                        }

                        is.close();
                        os.close();
                        status = STATUS_COMPLETED ;

                    } catch (Throwable t) {
                        System.out.print("Response Failed exception " + url);
                        t.printStackTrace();
                        status = STATUS_FAILURE ;
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (os != null)
                                os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Catches every path that did not finish the copy, such as the early
                        // return on a bad code or an exception, and reports it as a failure.
                        if (status != STATUS_COMPLETED)
                            status = STATUS_FAILURE ;
                    }




                }

                @Override
                public void failed(Throwable t) {
                    System.out.print("Response Failed Failed " + url );

                    t.printStackTrace();
                    status = STATUS_FAILURE ;
                }
            });


        } catch (Exception e) {
            // Exceptions while checking the file or sending the request are only printed; status
            // keeps the value it had.
            e.printStackTrace();
        }



    }

}
