/*
 * Gives the target for a new download as a string. On Android 10 and later it inserts a MediaStore
 * video row with the MIME type, title and display name. It then returns that row's content URI, or
 * null if the insert returns none. On older versions it builds a file path under external storage
 * and creates its folders.
 */
package com.velreria.videodownload;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FilePathHelper {
    public static String getFilePath(String fileName, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getAndroid10Path(fileName, mimeType);
        } else {
            return getLessThenAndroid10Path(fileName);
        }
    }

    public static String getAndroid10Path(String fileName, String mimeType) {
        String fileNameWithPath = null;
        ContentValues contentValues = new ContentValues(2);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Video.Media.TITLE, fileName);
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        // On this branch callers get a content URI string rather than a file path, so anything
        // opening the result must treat it as a URI.
        Uri uri = MainActivity.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

        if(uri != null) {
            fileNameWithPath = uri.toString();
        }

        return fileNameWithPath;
    }

    public static String getLessThenAndroid10Path(String fileName) {
        // The result is <external storage>/VelreRiaVideoDownload/Download/<fileName>. The parent
        // folder is created first because mkdir creates only one level.
        String downloadFilePath = Environment.getExternalStorageDirectory().toString();
        String appFilePath = downloadFilePath + "/VelreRiaVideoDownload";
        String fullFilePath = appFilePath + "/Download";
        File storageDir = new File(appFilePath);
        if (!storageDir.exists()){
            storageDir.mkdir();
        }
        storageDir = new File(fullFilePath);
        if (!storageDir.exists()){
            storageDir.mkdir();
        }

        // The fileName is appended as given, e.g. clip.mp4 gives
        // .../VelreRiaVideoDownload/Download/clip.mp4.
        fullFilePath = fullFilePath + "/" + fileName;

        return fullFilePath;
    }
}
