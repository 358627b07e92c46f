/*
 * Fetches a page with Jsoup in the background and returns the absolute src of its first video
 * element, or null when the fetch fails or no video tag exists.
 */
package com.velreria.videodownload;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VideoSourceHelperTask extends AsyncTask<String, Void, String>
{
    @Override
    protected String doInBackground(String... params) {
        String url = params[0];

        Document doc = null;
        try {
            // The timeout is in milliseconds, about 16.7 minutes, and any fetch failure leaves doc
            // null.
            doc = Jsoup.connect(url).timeout(1000000).get();
        } catch (Exception e) {

        }
        if (doc == null) {
            return null;
        }
        Element vElement = doc.select("video").first();
        if (vElement != null) {
            // use absUrl instead of attr, so the src is absolute url.
            return vElement.absUrl("src");
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
    }
}
