/*
 * Starts a lookup of video sources by passing the url to execute on a new
 * HttpGetVideoSourcesHelper.
 */
package com.velreria.videodownload;

public class VideoSourceHelper
{
    public static void getVideoSources(String url)
    {
        HttpGetVideoSourcesHelper httpGetVideoSourcesHelper = new HttpGetVideoSourcesHelper();
        httpGetVideoSourcesHelper.execute(new String[] { url });
    }
}
