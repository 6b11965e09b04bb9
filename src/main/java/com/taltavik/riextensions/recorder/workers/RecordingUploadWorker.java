/*
 * Uploads the files stored in the app's recorderData directory to a server in one multipart POST,
 * then deletes the ones the server reports as uploaded. doWork reads the URL, request parameters
 * and current launch and file-index values from the worker input data. It orders the files with
 * sortRecordingFiles and collects non-empty files until the running total passes
 * RecorderConfig.maxUploadBytes, then hands them to uploadFilesToServer. The uploadedFiles array
 * in the JSON reply decides deletion: a file is deleted if it comes from an earlier launch or has
 * a smaller positive file index, and only if its canonical path lies inside the directory.
 */
package com.taltavik.riextensions.recorder.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordingUploadWorker extends Worker {
    /**
     * Holds the constructor's context; doWork uses it to locate recorderData under the app's files
     * directory, both for listing and for deletion.
     */
    public Context context;

    public RecordingUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            //region MAX BYTES
            long maxBytesTaken = getInputData().getLong("max_upload_bytes", 5000000L);
            String url = getInputData().getString("url");
            // The appended pair is sent as its own form field, because uploadFilesToServer splits
            // this string on & and then on =.
            String requestParams = getInputData().getString("requestParams") + "&requestSource=uploadWorker";
            //endregion
            System.out.println("<<RecordingWorker :(Running) max upload bytes are " + maxBytesTaken);
            //region GET FILE LIST
            String outData = null;
            File recordingDirectory = new File(context.getFilesDir() + "/recorderData");
            // listFiles returns null when the directory is missing, which makes sortRecordingFiles
            // throw and sends the run to the outer catch.
            File[] rawFiles = recordingDirectory.listFiles();
            File[] listFiles = sortRecordingFiles(rawFiles);
            ArrayList<File> fileArray = new ArrayList<>();
            //endregion
            if (listFiles.length > 0) {
                //region UPLOAD FILES
                long limitBytes = RecorderConfig.maxUploadBytes;
                long totalSize = 0;
                // The limit is checked before each file is added, so the last file taken can push
                // the total past it: with a limit of 5,000,000 and sorted sizes 3,000,000 and
                // 2,500,000, both are taken for a total of 5,500,000 and the loop then stops.
                for (int index = 0; index < listFiles.length && totalSize <= limitBytes; index++) {
                    File f1 = listFiles[index];
                    String name = f1.getName();
                    long size = f1.length();
                    // fails for file names without a numeric launch count part
                    Integer.parseInt(name.split("-")[2]);
                    // Zero-length files are not sent and stay on disk; a name that fails the parse
                    // above throws into the outer catch before anything is uploaded.
                    if (size > 0) {
                        fileArray.add(f1);
                        totalSize += size;
                    }
                }
                //region [FILE]
                File f1 = listFiles[0];
                // Only logged; after sorting this is the file with the highest launch count, while
                // all of fileArray is sent.
                System.out.println("<<RecordingWorker :(Has File)  " + f1.getName());
                //endregion

                outData = uploadFilesToServer(url, requestParams, fileArray);
                //endregion
                //region GET UPLOADED FILES NAMES AND DELETE THEM
                JSONObject json = new JSONObject(outData);
                // uploadFilesToServer returns null when the request fails, and a null or non-JSON
                // body makes the constructor above throw, so no file is deleted in that case.
                if (json.has("uploadedFiles")) {
                    //region EXTRACT UPLOADED FILES
                    JSONArray uploadedFiles = json.getJSONArray("uploadedFiles");
                    for (int i = 0; i < uploadedFiles.length(); i++) {
                        String uploadedFile = uploadedFiles.getString(i);
                        // Every occurrence of "recording-" is removed, and the result is used both
                        // for the index fields below and as the on-disk name under recorderData.
                        uploadedFile = uploadedFile.replace("recording-", "");
                        int launchesLoc = 2;
                        int recorderFileIndexLoc = 3;
                        String[] parts = uploadedFile.split("-");
                        //endregion
                        int recorderFileIndexValue = Integer.MAX_VALUE;
                        // With four or fewer parts the index stays at Integer.MAX_VALUE, which can
                        // never be below the current index, so only the launch count decides.
                        if (parts.length > 4) {
                            try {
                                recorderFileIndexValue = Integer.parseInt(parts[recorderFileIndexLoc]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With launchCount 5 and recorderFileIndex 4, "a-b-3-9-c-d" is deleted
                        // because 3 < 5, and "a-b-5-2-c-d" is deleted because 2 < 4. When either
                        // input key is missing, its -1 default keeps that test from matching. A
                        // non-numeric launch field throws out of the loop and skips the remaining
                        // names.
                        if (Integer.parseInt(parts[launchesLoc]) < getLaunchCount() || (recorderFileIndexValue > 0 && recorderFileIndexValue < getRecorderFileIndex())) {
                            File fileToBeDeleted = new File(context.getFilesDir() + "/recorderData/" + uploadedFile);
                            // Names come from the server response, so one containing ".." or a
                            // separator could resolve outside recorderData; such entries are
                            // skipped.
                            if (!isInsideDirectory(recordingDirectory, fileToBeDeleted)) {
                                continue;
                            }
                            try {
                                if (fileToBeDeleted.delete()) {
                                    System.out.println("<<RecordingWorker :(Deleting File)  " + uploadedFile);
                                } else {
                                    System.out.println("<<RecordingWorker :(Failed Deleting File)  " + uploadedFile);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
                //endregion
            }
            System.out.println("<<RecordingWorker :(Done)  " + outData);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Returned even after a caught exception, so WorkManager does not retry a failed upload;
        // files that were not deleted stay on disk for a later run to list.
        return Result.success();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the appended separator
     * stops a sibling such as recorderData2 from passing as inside. getCanonicalPath may throw
     * IOException, which reaches doWork's outer catch.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns -1 when the caller did not put "launchCount" in the input data.
     */
    public final int getLaunchCount() {
        return getInputData().getInt("launchCount", -1);
    }

    /**
     * Returns -1 when "recorderFileIndex" is absent from the input data.
     */
    public final int getRecorderFileIndex() {
        return getInputData().getInt("recorderFileIndex", -1);
    }


    /**
     * Orders files by their dash-separated fields. Launch count at index 2 sorts descending.
     * Within one launch, a name whose second-to-last field contains "buffered" comes first, then
     * file index at index 3 sorts descending. For a-b-5-1-x-y, a-b-6-0-x-y and a-b-5-2-x-y the
     * result is 6-0, 5-2, 5-1. If sorting throws, the exception is caught and the list is returned
     * in whatever order it then holds.
     */
    public static File[] sortRecordingFiles(File[] rawFiles) {
        //region CONVERT FILES TO ARRAY LIST
        ArrayList<File> searchFiles = new ArrayList<>();
        for (int i = 0; i < rawFiles.length; i++) {
            searchFiles.add(rawFiles[i]);
        }
        //endregion
        try {
            Collections.sort(searchFiles.items, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    int loc_launchesLoc = 2;
                    int loc_recorderFileIndex = 3;
                    // Any parse or index failure, such as a name with fewer than four fields,
                    // lands in the catch below, and the pair compares as equal.
                    try {
                        //region VARIABLES
                        String lhsName = lhs.getName();
                        String rhsName = rhs.getName();
                        String[] lhsNameParts = lhsName.split("-");
                        String[] rhsNameParts = rhsName.split("-");
                        //endregion
                        //region LOC FINDER
                        {
                            //region INT FOR LAUNCHES COUNT
                            int lhsLaunchesCount = Integer.parseInt(lhsNameParts[loc_launchesLoc]);
                            int rhsLaunchesCount = Integer.parseInt(rhsNameParts[loc_launchesLoc]);

                            // Both file indices are parsed before launch counts are compared, so a
                            // name lacking a numeric index field compares equal to every other
                            // name even when launch counts differ.
                            int lhsRecorderFileIndex = Integer.parseInt(lhsNameParts[loc_recorderFileIndex]);
                            int rhsRecorderFileIndex = Integer.parseInt(rhsNameParts[loc_recorderFileIndex]);
                            //endregion

                            //region COMPARE USE DIFFERENT
                            if (lhsLaunchesCount != rhsLaunchesCount) {
                                if (lhsLaunchesCount < rhsLaunchesCount)
                                    return 1;
                                else
                                    return -1;
                            } else {
                                if (lhsNameParts[lhsNameParts.length - 2].contains("buffered")) {
                                    return -1;
                                } else if (rhsNameParts[rhsNameParts.length - 2].contains("buffered")) {
                                    return 1;
                                }
                                if (lhsRecorderFileIndex > rhsRecorderFileIndex)
                                    return -1;
                                else if (lhsRecorderFileIndex < rhsRecorderFileIndex)
                                    return 1;
                            }
                            //endregion
                        }
                        //endregion
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        File[] sortedFiles = new File[searchFiles.size()];
        for (int index = 0; index < sortedFiles.length; index++) {
            sortedFiles[index] = searchFiles.get(index);
        }
        return sortedFiles;
    }

    /**
     * Sends every file as a "file[]" part and every key=value pair of requestParams as a text
     * field in one multipart POST with boundary "*****", then returns the whole response body. Any
     * exception yields null, and the finally block disconnects in both cases.
     */
    public static String uploadFilesToServer(String serverUrl, String requestParams, ArrayList<File> files) {
        System.out.println("Utility.java >>> uploadFileToServer(" + serverUrl + ", " + files + ")");

        String boundary = "*****";

        String lineEnd = "\r\n";
        String twoHyphens = "--";

        HttpURLConnection urlConnection = null;
        try {
            final long startTime = System.currentTimeMillis();

            URL requestURL = new URL(serverUrl);
            // Only the scheme text chooses the cast; both branches end in the same connection
            // variable and receive the same settings.
            if (serverUrl.contains("https://")) {
                HttpsURLConnection connectionHttps = (HttpsURLConnection) requestURL.openConnection();
                urlConnection = connectionHttps;
            } else {
                HttpURLConnection connectionHttps = (HttpURLConnection) requestURL.openConnection();
                urlConnection = connectionHttps;
            }

            final long connectTime = System.currentTimeMillis();
            System.out.println("UPLOADED CONNECTION:" + (connectTime - startTime));

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(90000);
            urlConnection.setRequestProperty("enctype", "multipart/form-data");
            urlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);


            // Getting the output stream with doOutput set opens the connection, so the later
            // connect call has no further effect.
            final OutputStream stream = urlConnection.getOutputStream();
            System.out.println("UPLOADED STREAM 1:" + (connectTime - startTime));

            DataOutputStream request = new DataOutputStream(stream);

            final long dataStreamTime = System.currentTimeMillis();
            System.out.println("UPLOADED STREAM 2:" + (dataStreamTime - startTime));
            // Files
            long bytesWritten = 0;
            for (int i = 0; i < files.size(); i++) {
                FileInputStream fileInputStream = new FileInputStream(files.get(i));
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + files.get(i).getName() + "\"" + lineEnd);
                request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                request.writeBytes(lineEnd);

                // For a FileInputStream, available reports the bytes left, and each read is capped
                // at 512 KB. A 1,200,000-byte file is read as 524,288, 524,288 and 151,424 bytes;
                // then the size drops to 0, read returns 0 and the loop ends.
                int bytesAvailable = fileInputStream.available();
                int maxDefaultBufferSize = 512 * 1024; // 512 KB
                int bufferSize = Math.min(bytesAvailable, maxDefaultBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    bytesWritten += bytesRead;
                    // Writes only the bytesRead bytes that this read filled.
                    request.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxDefaultBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // Each file part ends with CRLF before the next boundary line.
                request.writeBytes(lineEnd);
                fileInputStream.close();
            }
            final long dataWriteTime = System.currentTimeMillis();
            System.out.println("UPLOADED WRITE: " + bytesWritten + " Bytes : " + (dataWriteTime - startTime));
            //region SPLIT PARAMS
            String[] responseParts = requestParams.split("&");
            final long dataSplit = System.currentTimeMillis();
            System.out.println("UPLOADED SPLIT:" + (dataSplit - startTime));
            //endregion
            final long dataPostWriteStartTime = System.currentTimeMillis();
            for (int i = 0; i < responseParts.length; i++) {
                if (responseParts[i].contains("=")) {
                    // Splitting on every "=" keeps only the text before a second "=": "a=b=c"
                    // sends field a with value "b", and "k=" yields one part and is skipped.
                    // Values are written as given, without URL decoding.
                    String[] parts = responseParts[i].split("=");
                    if (parts.length >= 2) {
                        // Other Parms
                        request.writeBytes(twoHyphens + boundary + lineEnd);
                        request.writeBytes("Content-Disposition: form-data; name=\"" + parts[0] + "\"" + lineEnd);
                        request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                        request.writeBytes(lineEnd);
                        request.writeBytes(parts[1]);
                        request.writeBytes(lineEnd);
                    }
                }
            }
            final long dataPostWriteEndTime = System.currentTimeMillis();
            System.out.println("UPLOADED POST WRITE:" + (dataPostWriteEndTime - dataPostWriteStartTime));

            // End of Request
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            request.flush();

            // Closing finishes the request body; the response is read only after this.
            request.close();
            final long dataPostWriteFlushEndTime = System.currentTimeMillis();
            System.out.println("UPLOADED POST WRITE :" + (dataPostWriteFlushEndTime - dataPostWriteStartTime));

            urlConnection.connect();
            BufferedReader br = null;
            // Status codes of 400 and above read the error stream, so an error body is returned
            // like a normal one. getErrorStream returns null when there is no error body, which
            // ends in the catch and a null result.
            if (urlConnection.getResponseCode() < 400) {
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(inputStreamReader);
            } else {
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getErrorStream());
                br = new BufferedReader(inputStreamReader);
            }
            String output;
            StringBuilder response = new StringBuilder();
            // readLine drops line terminators, so a multi-line body is returned joined into one
            // line.
            while ((output = br.readLine()) != null) {
                response.append(output);
            }
            br.close();

            final String serverResponse = response.toString();
            System.out.println("Server response:" + serverResponse);
            final long dataPostWriteFlushAllEndTime = System.currentTimeMillis();
            System.out.println("UPLOADED POST RESPONSE :" + (dataPostWriteFlushAllEndTime - dataPostWriteStartTime));
            return serverResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return null;
    }
}
