/*
 * Formats byte counts as decimal megabytes with up to two fraction digits and no trailing zeros:
 * 1,234,567 gives 1.23 MB and 5,000,000 gives 5 MB.
 */
package com.velreria.videodownload;

import java.text.DecimalFormat;

public class StringHelper {
    public static String getFormattedVideoSize(int index) {
        float videoSize = ((float) MainActivity.videoDownloadList.get(index).videoSize) / 1000000;
        // Decimal separators follow the default locale.
        DecimalFormat df = new DecimalFormat("####.##");

        return df.format(videoSize) + " MB";
    }

    public static String getFormattedVideoSizeByVideoSize(long videoSize) {
        DecimalFormat df = new DecimalFormat("####.##");
        float newVideoSize = ((float) videoSize) / 1000000;
        return df.format(newVideoSize) + " MB";
    }
}
