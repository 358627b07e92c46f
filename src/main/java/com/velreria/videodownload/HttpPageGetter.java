/*
 * Runs a new VideoSourceHelperTask with the given URL as its only argument and returns nothing to
 * the caller.
 */
package com.velreria.videodownload;

public class HttpPageGetter {
    public static void getHttpWithUrl(String url){
        VideoSourceHelperTask videoSourceHelperTask = new VideoSourceHelperTask();
        videoSourceHelperTask.execute(new String[]{ url });
    }
}
