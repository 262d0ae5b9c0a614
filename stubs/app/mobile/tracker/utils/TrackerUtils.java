package app.mobile.tracker.utils;

import android.content.Context;
import android.util.Log;

/** Stand-in for the tracker SDK (ad attribution and purchase reporting): its start. */
public class TrackerUtils {
    public static void init(Context context) {
        Log.d("tracker", "init " + context.getPackageName());
    }
}
