/*
 * Moves a package named in a broadcast from the "MonitoredPackage" list to the "InstalledPackage"
 * list in the preferences named by SFWelteTiaActivity.GetPrefsName, then shows a notification.
 * Packages that are not in the monitored list are ignored entirely.
 */
package com.weltetia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class SFInstallReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For intent data such as "package:com.example.app", the scheme-specific part is
        // "com.example.app".
        String packageName = data.getSchemeSpecificPart();
        SharedPreferences pref = context.getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), Context.MODE_PRIVATE);
        List<String> packagesMonitored = SFWelteTiaActivity.ReadStringList(pref, "MonitoredPackage");
        if (packagesMonitored.contains(packageName)) {
            packagesMonitored.remove(packageName);
            Log.d("UnityWelteTia", "android build version sdk=" + Build.VERSION.SDK + " version sdkint=" + Build.VERSION.SDK_INT);
            List<String> packagesInstalled = SFWelteTiaActivity.ReadStringList(pref, "InstalledPackage");
            // The check keeps a duplicate out of the installed list when it already holds the
            // package.
            if (!packagesInstalled.contains(packageName)) {
                packagesInstalled.add(packageName);
            }
            SFWelteTiaActivity.WriteStringList(pref, "InstalledPackage", packagesInstalled);
            SFWelteTiaActivity.WriteStringList(pref, "MonitoredPackage", packagesMonitored);
            SFWelteTiaActivity.ShowNotification(context, "Well done. You are almost there. Now open the application to receive your free coins.", true, false);
        }
    }
}
