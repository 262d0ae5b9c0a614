package com.dralatec;

import android.app.Application;
import android.content.Context;

/** Stand-in for the game server's client library: the application class that keeps its context. */
public class DralatecApp extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
