/*
 * Looks up a remote file's size off the main thread: doInBackground parses the first parameter as
 * a URL for getFileSize, which sends a headers-only request, registers a download item through
 * FileHelper, and returns the reported length.
 */
package com.velreria.videodownload;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlFileSizeHelper extends AsyncTask
{
    protected Object doInBackground(Object[] params)
    {
        try
        {
            URL url = new URL((String) params[0]);
            getFileSize(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getFileSize(URL url)
    {
        URLConnection conn = null;
        try {

            conn = url.openConnection();
            if(conn instanceof HttpURLConnection) {
                ((HttpURLConnection)conn).setRequestMethod("HEAD");
            }

            conn.getInputStream();

            FileHelper.addVideItemToVideList(FileHelper.createNewDownloadFile(url, conn));

            // Returns -1 when the server sends no length, and any exception above yields 0
            // instead.
            return conn.getContentLength();

        } catch (Exception e) {
            return 0;
        } finally {
            if(conn instanceof HttpURLConnection) {
                ((HttpURLConnection)conn).disconnect();
            }
        }
    }
}
