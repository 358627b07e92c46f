/*
 * Opens the destination stream for a download and copies bytes into it while the entry stays in
 * downloading status, counting the bytes for progress.
 */
package com.velreria.videodownload;

import android.net.Uri;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OutputStreamHelper {

    public static void writeToOutputStream(InputStream inputStream, OutputStream outputStream, VideoDownloadModel videoDownloadModel, int startId, byte[] buffer) throws Exception {
        int bytesRead;

        // Status is checked before each read, so a stop (status 3) ends the copy after the current
        // buffer. Neither stream is closed here.
        while (videoDownloadModel.downloadStatus == 1 &&
               (bytesRead = inputStream.read(buffer)) != -1) {
            videoDownloadModel.downloadedSize += bytesRead;
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    public static OutputStream createOutputStream(String fullFileName) throws Exception {
        OutputStream outputStream = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the name is a content URI string opened through the resolver; earlier
            // it is a file path.
            outputStream = MainActivity.context.getContentResolver().openOutputStream(Uri.parse(fullFileName));
        } else {
            outputStream = new FileOutputStream(fullFileName);
        }

        return outputStream;
    }
}
