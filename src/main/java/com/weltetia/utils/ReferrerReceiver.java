/*
 * Saves the raw referrer extra of each broadcast under "InstallReferrer" in default preferences,
 * then immediately starts a PostReferrerTask with a fixed pid to report it. Static helpers let
 * callers without a Context use UnityPlayer.currentActivity to check connectivity or report
 * another pid.
 */
package com.weltetia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ReferrerReceiver extends BroadcastReceiver {
    static public boolean IsConnected(){

        // Check Internet connectivity
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    static public void ReportEvent(int pid){
        ReportEvent(UnityPlayer.currentActivity, pid);
    }
    static public void ReportEvent (Context context,int pid){
        PostReferrerTask postTask = new PostReferrerTask(context, pid);
        postTask.execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ( referrer == null ){
            // A missing extra is stored as an empty string, which still triggers the report.
            referrer = "";
        }
        Log.d("UnityWelteTia", "got install referrer="+referrer);

        SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putString("InstallReferrer",referrer);
        // commit writes synchronously, so the task started next reads this value rather than an
        // older one.
        editor.commit();

        ReportEvent(context, 496);
    }
}
