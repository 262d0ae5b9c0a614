package com.dralatec;

import android.util.Log;

/** Stand-in for the game server's client library: its logging. */
public class DralatecUtils {
    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
