/*
 * Classifies a URL as video when it ends with a listed extension or carries an encoded MP4 content
 * type.
 */
package com.velreria.videodownload;

import java.util.Arrays;
import java.util.List;

public class VideoFileDetectionHelper {

    static List<String> videoFileExtensions = Arrays.asList(".mp4", ".avi", ".m3u", ".webm", ".flv", ".mov", ".qt", ".ogg", ".mpg", ".mpeg", ".wmv");

    public static boolean isVideoFile(String url)
    {
        return hasVideoFileExtension(url) || hasVideoContent(url);
    }

    public static boolean hasVideoFileExtension(String url)
    {
        for(String ext : videoFileExtensions)
        {
            // The match is case-sensitive and anchored at the end, so "clip.MP4" or "clip.mp4?x=1"
            // does not match.
            if (url.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasVideoContent(String url) {
        // Matches the URL-encoded form of video/mp4.
        return url.contains("content_type=video%2Fmp4");
    }

}
