/*
 * Runs CheckProcesses every 5 seconds on a Timer thread after a 3-second delay. Packages in
 * "InstalledPackage" move to "OpenedPackage" once they appear among the running processes. Each
 * detection stamps "MessageStamp", and a later check that finds the stamp more than 8 seconds old
 * clears it and posts a congratulation notification on the main thread. The timer is created once
 * per service instance and cancelled in onDestroy, and the service can also run in the foreground.
 */
package com.weltetia.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SFProcessMonitorService extends Service
{
    private Timer _timer = null;
    private boolean _isForeground = false;

    /**
     * Runs on the Timer's background thread, which is why the notification is posted to the main
     * looper rather than shown directly.
     */
    void CheckProcesses() {
        SharedPreferences pref = getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), MODE_PRIVATE);
        long messageStamp = pref.getLong("MessageStamp", 0);
        if (messageStamp > 0) {
            long currentTimestamp = new Date().getTime();
            // With the 5-second period, a stamp set at time 0 is 5000 ms old at the next check,
            // not yet past 8000. It triggers the notification on the check after that, at 10000
            // ms.
            if (currentTimestamp - messageStamp > 8000) {
                Editor editor = pref.edit();
                editor.remove("MessageStamp");
                // The stamp is removed before posting, so each stamp produces at most one
                // notification.
                editor.commit();
                final SFProcessMonitorService service = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        SFWelteTiaActivity.ShowNotification(service, "Congratulations! The free coins were added to your balance.", true, false);
                    }
                });
            }
        }

        List<String> packagesInstalled = SFWelteTiaActivity.ReadStringList(pref, "InstalledPackage");
        if (packagesInstalled.size() != 0) {
            List<RunningAppProcessInfo> runningProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
            List<String> packagesActive = new ArrayList<>();
            // When fewer than three processes are listed, every installed package is treated as
            // opened without matching any names.
            if (runningProcesses.size() < 3) {
                packagesActive.addAll(packagesInstalled);
                packagesInstalled.clear();
            } else {
                for (RunningAppProcessInfo pi : runningProcesses) {
                    // remove returns true only for a name still in the list, so each package moves
                    // once even if several processes share its name.
                    if (packagesInstalled.remove(pi.processName)) {
                        packagesActive.add(pi.processName);
                    }
                }
            }
            if (packagesActive.size() > 0) {
                List<String> packagesOpened = SFWelteTiaActivity.ReadStringList(pref, "OpenedPackage");
                packagesOpened.addAll(packagesActive);
                SFWelteTiaActivity.WriteStringList(pref, "OpenedPackage", packagesOpened);
                SFWelteTiaActivity.WriteStringList(pref, "InstalledPackage", packagesInstalled);
                Editor editor = pref.edit();
                // A later detection overwrites the stamp, which restarts the 8-second wait.
                editor.putLong("MessageStamp", new Date().getTime());
                editor.commit();
            }
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an already running timer returns early, so repeated start requests
        // never schedule a second timer.
        if (intent == null || _timer != null) {
            return START_NOT_STICKY;
        }
        _timer = new Timer();
        _timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                CheckProcesses();
            }
        }, 3000, 5000);
        // _isForeground keeps startForeground from being called more than once per instance.
        if (intent.getBooleanExtra("foreground", false) && !_isForeground) {
            _isForeground = true;
            int resourceIconId = getResources().getIdentifier("@drawable/notification_icon", "drawable", "com.WelteTiaGames.TheBait");
            startForeground(123, new Notification.Builder(this).setSmallIcon(resourceIconId).setContentTitle("TheBait").setContentText("Click the install button to install the application.").setContentIntent(null).setPriority(Notification.PRIORITY_MIN).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setAutoCancel(true).build());
        }
        return START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        super.onDestroy();
    }
}
