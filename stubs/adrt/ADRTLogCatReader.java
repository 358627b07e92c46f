// Stand-in for the debug bridge of an on-device IDE (a host program that is not rebuilt here).
// It does nothing, so the app runs without that IDE.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String idePackageName) {
    }
}
