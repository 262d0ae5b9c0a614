/*
 * Reacts to Android connectivity broadcasts. When a broadcast reports no connectivity, it posts a
 * disconnected event at once; otherwise it hands off to a NetworkCheckThread. That thread calls
 * isNetworkAvailable, which first asks the ConnectivityManager for the active network. Only when
 * that network is connected does it make a real HTTP request to the highway server's /test path,
 * and it reports success only for a 200 response. Errors along the way are logged and count as no
 * connection.
 */
package com.dralatec.highway.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.BusProvider;
import com.dralatec.DralatecApp;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConfig;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A broadcast receiver which is specifically used to listen to connectivity changes (i.e. the user going offline/online).
 * It also checks the device can reach the highway server we expect it to reach before assuming connectivity.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static String TAG = "DRALATEC NetworkStateReceiver";

    /**
     * Does network I/O whenever a network is connected, so it blocks for up to the connect timeout
     * plus the time the server takes to answer.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            DralatecUtils.LogDebug(TAG, "Network " + networkInfo.getTypeName() + " connected. Checking " +
                    "actual internet connectivity.");
            return checkInternetConnection();
        }
        return false;
    }

    private static boolean checkUrl(String httpUrl) throws IOException {
        URL url = new URL(httpUrl);
        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
        urlc.setRequestProperty("User-Agent", "Test");
        urlc.setRequestProperty("Connection", "close");
        // Bounds only the connect phase, at 1500 ms; waiting for the status line keeps the default
        // read timeout.
        urlc.setConnectTimeout(1500);
        urlc.connect();
        DralatecUtils.LogDebug(TAG, "Connectivity checked. checking status code.");
        int responseCode = urlc.getResponseCode();
        urlc.disconnect();
        // Any other status, for example 204 or 503, counts as unreachable.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            DralatecUtils.LogDebug(TAG, "Connectivity success (" + httpUrl + ")!");
            return true;
        }
        return false;
    }

    /**
     * The probe URL is the configured highway URL with /test appended. An IOException, such as a
     * connect timeout or an unknown host, is logged and yields false.
     */
    private static boolean checkInternetConnection() {
        try {
            boolean result = checkUrl(HighwayConfig.getInstance().getHighwayUrl() + "/test");
            if (result) {
                return true;
            }

            DralatecUtils.LogError(TAG, "Tried to check for internet connection on multiple sites. Failing!");
        } catch (IOException e) {
            DralatecUtils.LogError(TAG, "Error checking internet connection. error: " + e.getMessage());
        }

        return false;
    }

    /**
     * May return null when there is no active network; isNetworkAvailable treats null as
     * unavailable.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) DralatecApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            DralatecUtils.LogDebug(TAG, "Network connectivity change");
            // When the broadcast itself flags no connectivity, disconnection is posted directly,
            // without any HTTP probe.
            if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                DralatecUtils.LogDebug(TAG, "There's no network connectivity");
                BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());
            } else {
                // Any other change needs the blocking HTTP probe, so it runs on a fresh thread
                // instead of inside onReceive.
                new NetworkCheckThread(this).start();
            }
        }
    }
}
