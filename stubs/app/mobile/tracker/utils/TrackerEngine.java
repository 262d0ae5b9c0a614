package app.mobile.tracker.utils;

import android.content.Context;
import android.util.Log;

import app.mobile.tracker.listeners.PurchaseResultCallback;

/**
 * Stand-in for the tracker SDK (ad attribution and purchase reporting). No tracking service is
 * reached: events are logged under the tag "tracker", and every purchase answers unpaid.
 */
public class TrackerEngine {
    public static final int UNPAID = 0;

    private static TrackerEngine sInstance;

    public static TrackerEngine getInstance(Context context) {
        if (sInstance == null)
            sInstance = new TrackerEngine();
        return sInstance;
    }

    public void sendFirstLevelCompleted() {
        Log.d("tracker", "first level completed");
    }

    public void sendPurchaseRequest(PurchaseResultCallback callback, String data, String signature) {
        Log.d("tracker", "purchase " + data);
        callback.onPurchaseResult(UNPAID);
    }
}
