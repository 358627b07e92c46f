package com.velreria.videodownload;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileOnDeviceHelper {
    /**
     * On Q and later, path is the content URI string from getAndroid10Path. Earlier versions scan
     * the file path with its MIME type.
     */
    public static void scanDownloadedFile(String path, String mime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MainActivity.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path)));
        } else {
            MediaScannerConnection.scanFile(MainActivity.context, new String[]{ path }, new String[]{ mime }, null);
        }
    }

    public static void downloadFile(String fileNameWithPath, VideoDownloadModel videoDownloadModel) throws Exception {
        URL url = new URL(videoDownloadModel.videoUrl);
        URLConnection conection = url.openConnection();
        // Header value is "bytes=<downloadedSize>-", the file from its first byte not yet written to
        // its end; e.g. 1000 bytes done gives "bytes=1000-".
        conection.setRequestProperty("Range", "bytes=" + videoDownloadModel.downloadedSize + "-");
        conection.setRequestProperty("Connection", "keep-alive");
        InputStream input = null;
        conection.connect();
        // Output stream to write file
        OutputStream output = OutputStreamHelper.createOutputStream(fileNameWithPath);

        byte data[] = new byte[1024];

        // Both conditions are checked before each new stream is opened. Setting status away from 1
        // (e.g. 3 on cancel) ends the loop, and so does downloadedSize reaching videoSize.
        while (videoDownloadModel.downloadStatus == 1 && (videoDownloadModel.downloadedSize < videoDownloadModel.videoSize)) {
            // A stream that ended early is closed, and the rest is asked for from where it stopped.
            if (input != null) {
                input.close();
                conection = url.openConnection();
                conection.setRequestProperty("Range", "bytes=" + videoDownloadModel.downloadedSize + "-");
            }
            // Input stream to read file - with 8k buffer
            input = new BufferedInputStream(conection.getInputStream(), 8192);
            OutputStreamHelper.writeToOutputStream(input, output, videoDownloadModel, 0, data);
        }

        ((HttpURLConnection)conection).disconnect();

        // Flushing output
        output.flush();

        // Closing streams
        output.close();
        input.close();
    }

    /**
     * Returns the text after the last dot, or "mp4" when there is none or it is empty. For example
     * "clip.webm" gives "webm", and "holiday_vi" gives "mp4".
     */
    public static String getFileExtension(String fileName) {
        String fileExtension = null;

        if(fileName.contains(".")) {
            fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        if(fileExtension == null || fileExtension.isEmpty()){
            fileExtension = "mp4";
        }

        return fileExtension;
    }
}
