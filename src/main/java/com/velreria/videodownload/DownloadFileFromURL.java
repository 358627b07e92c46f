/*
 * Runs one download in the background: f_url[0] is the video URL and f_url[1] the file name.
 * doInBackground picks a MIME type from the name's extension, gets a target path, writes the file
 * through FileOnDeviceHelper and asks for a media scan. It returns the URL only on failure, so
 * that onPostExecute can reset that item on the main thread.
 */
package com.velreria.videodownload;

import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

class DownloadFileFromURL extends AsyncTask<String, String, String> {

    int startId;
    String fileNameWithPath = "";
    String mimeType = "";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... f_url) {
        String fileExtension = FileOnDeviceHelper.getFileExtension(f_url[1]);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        String failedUrl = null;
        try {
            fileNameWithPath = FilePathHelper.getFilePath(f_url[1], mimeType);
            SingleDownloadTask singleDownloadTask = new SingleDownloadTask(startId, f_url[0], fileNameWithPath);
            // SingleDownloadTask runs in parallel on the thread pool while downloadFile below
            // blocks this thread until the loop ends.
            singleDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);

            FileOnDeviceHelper.downloadFile(fileNameWithPath, FileHelper.getVideoDownloadModelByURL(f_url[0]));
        }
        catch (Exception exception) {
            // Any failure resets the model to status 0 so the item can be retried; onPostExecute
            // does that on the main thread.
            failedUrl = f_url[0];
        }

        FileOnDeviceHelper.scanDownloadedFile(fileNameWithPath, mimeType);

        return failedUrl;
    }

    @Override
    protected void onPostExecute(String file_url) {
        if (file_url != null) {
            FileHelper.corruptFileDownload(file_url);
        }
    }
}
