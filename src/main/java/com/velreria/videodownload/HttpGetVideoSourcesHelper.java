/*
 * Fetches a page by GET and logs the first quoted text that ends in mp4. doInBackground reads the
 * whole body of strings[0] with 10-second connect and read timeouts. It returns that body, or null
 * after any exception. onPostExecute then searches the text on the main thread and only logs what
 * it finds.
 */
package com.velreria.videodownload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpGetVideoSourcesHelper extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... strings) {

        String responseString = null;
        StringBuffer buffer = new StringBuffer();

        try {
            URL url = new URL(strings[0]);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            InputStream inputStream = httpURLConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            while (line != null) {
                // readLine strips line breaks, so the lines are joined with nothing between them
                // and the body becomes one long line.
                buffer.append(line);
                line = bufferedReader.readLine();
            }
            bufferedReader.close();

            responseString = buffer.toString();
        } catch (Exception ex) {
            Log.d("HttpGetVideoSourcesHlpr", String.valueOf(ex.getMessage()));
        }

        // Log.d throws on a null message, so a failed fetch is logged as "null".
        Log.d("HttpGetVideoSourcesHlpr", String.valueOf(responseString));
        return responseString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A failed fetch gives null, with no text to search.
        if (s == null) {
            return;
        }
        // With no line breaks left, the greedy .* runs from the first quote in the page to the
        // last mp4 followed by a quote; e.g. a "x" b "v.mp4" matches "x" b "v.mp4".
        Pattern TAG_REGEX = Pattern.compile("\".*mp4\"");
        final Matcher matcher = TAG_REGEX.matcher(s);
        Log.d("HttpGetVideoSourcesHlpr", "HAHAHAHA");
        if (matcher.find()) {
            Log.d("HttpGetVideoSourcesHlpr", matcher.group());
        }
    }
}
