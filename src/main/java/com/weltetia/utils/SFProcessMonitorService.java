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

    void CheckProcesses() {
        SharedPreferences pref = getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), 0);
        long messageStamp = pref.getLong("MessageStamp", 0);
        if (messageStamp > 0) {
            long currentTimestamp = new Date().getTime();
            if (currentTimestamp - messageStamp > 8000) {
                Editor editor = pref.edit();
                editor.remove("MessageStamp");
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
            List<RunningAppProcessInfo> installedProcessInfo = ((ActivityManager) getSystemService("activity")).getRunningAppProcesses();
            List<String> packagesActive = new ArrayList<>();
            String dbgInstalled = "";
            for (RunningAppProcessInfo pi : installedProcessInfo) {
                dbgInstalled = new StringBuilder(String.valueOf(dbgInstalled)).append(pi.processName).append(";").toString();
            }
            if (installedProcessInfo.size() < 3) {
                packagesActive.addAll(packagesInstalled);
                packagesInstalled.clear();
            } else {
                int i = 0;
                while (i < installedProcessInfo.size()) {
                    RunningAppProcessInfo pi2 = (RunningAppProcessInfo) installedProcessInfo.get(i);
                    if (packagesInstalled.remove(pi2.processName)) {
                        packagesActive.add(pi2.processName);
                    }
                    i++;
                }
            }
            if (packagesActive.size() > 0) {
                List<String> packagesOpened = SFWelteTiaActivity.ReadStringList(pref, "OpenedPackage");
                packagesOpened.addAll(packagesActive);
                SFWelteTiaActivity.WriteStringList(pref, "OpenedPackage", packagesOpened);
                SFWelteTiaActivity.WriteStringList(pref, "InstalledPackage", packagesInstalled);
                Editor editor2 = pref.edit();
                editor2.putLong("MessageStamp", new Date().getTime());
                editor2.commit();
            }
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || this._timer != null) {
            return 2;
        }
        this._timer = new Timer();
        this._timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                SFProcessMonitorService.this.CheckProcesses();
            }
        }, 3000, 5000);
        if (intent.getBooleanExtra("foreground", false) && !this._isForeground) {
            this._isForeground = true;
            int resourceIconId = getResources().getIdentifier("@drawable/notification_icon", "drawable", "com.WelteTiaGames.TheBait");
            startForeground(123, new Notification.Builder(this).setSmallIcon(resourceIconId).setContentTitle("TheBait").setContentText("Click the install button to install the application.").setContentIntent(null).setPriority(-2).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setAutoCancel(true).build());
        }
        return 1;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        if (this._timer != null) {
            this._timer.cancel();
            this._timer = null;
        }
        super.onDestroy();
    }
}
