/*
 * Reads the total size from a Content-Range value such as bytes 0-99/5000, which gives 5000. It
 * falls back to Content-Length when the header is missing or empty, or when the part after the
 * slash fails to parse.
 */
package com.velreria.videodownload;

import java.net.URLConnection;

public class FileSizeHelper {
    public static long getFileSize(URLConnection conn) {
        String range = conn.getHeaderField("Content-Range");
        if (range != null && !range.isEmpty()) {
            String fileSizeStr = range.substring(range.indexOf("/") + 1);
            if (fileSizeStr != null && !fileSizeStr.isEmpty()) {
                try {
                    return Long.valueOf(fileSizeStr);
                } catch (Exception ignore) {
                }
            }
        }

        return conn.getContentLength();
    }
}
