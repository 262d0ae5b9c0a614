/*
 * Checks package monitoring. A package the game asked to monitor moves to the installed list and
 * raises a notification when it is installed. SFProcessMonitorService then moves running installed
 * packages to the opened list and congratulates once enough time has passed since its last
 * message. The lists live in the activity's shared preferences and read back joined with ';'
 * through GetPackageListStatic.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.WelteTiaGames.TheBait.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PackageMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the activity uses, read directly here for the service's
     * lists and MessageStamp.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), Context.MODE_PRIVATE);

    private void packageAdded(String packageName) throws Exception {
        TestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * Returns the text of the notification with id 0, or null when none was posted.
     */
    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void installOfAMonitoredPackageMovesItAndNotifies() throws Exception {
        launch();
        SFWelteTiaActivity.MonitorPackageStatic("a");
        SFWelteTiaActivity.MonitorPackageStatic("b");

        packageAdded("a");

        // Only the installed package leaves the monitored list; b stays.
        assertEquals("b", SFWelteTiaActivity.GetPackageListStatic("MonitoredPackage", false));
        assertEquals("a", SFWelteTiaActivity.GetPackageListStatic("InstalledPackage", false));
        assertTrue(notificationText().startsWith("Well done"));
    }

    @Test
    public void installOfAnotherPackageChangesNothing() throws Exception {
        launch();
        SFWelteTiaActivity.MonitorPackageStatic("a");

        packageAdded("z");

        assertEquals("a", SFWelteTiaActivity.GetPackageListStatic("MonitoredPackage", false));
        // An empty list reads as the empty string.
        assertEquals("", SFWelteTiaActivity.GetPackageListStatic("InstalledPackage", false));
        assertEquals(null, notificationText());
    }

    @Test
    public void serviceSeesRunningInstalledPackagesAndCongratulatesLater() throws Exception {
        launch();
        SFWelteTiaActivity.MonitorPackageStatic("a");
        SFWelteTiaActivity.MonitorPackageStatic("b");
        packageAdded("a");
        packageAdded("b");
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Of these processes, only a is both running and installed; the app's own package and
        // system are in no list.
        shadowOf(activityManager).setProcesses(Arrays.asList(process(app.getPackageName()), process("system"), process("a")));

        // Builds the service from the intent the activity started it with, then creates it and
        // starts it with flags 0 and start id 1.
        ServiceController<SFProcessMonitorService> service =
                Robolectric.buildService(SFProcessMonitorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.drawable.notification_icon, foreground.getSmallIcon().getResId());

        // The service's first check runs off the test thread and sets MessageStamp, so waiting for
        // a stamp waits for that check.
        waitFor(() -> prefs.getLong("MessageStamp", 0) > 0);
        assertEquals(Collections.singletonList("a"), SFWelteTiaActivity.ReadStringList(prefs, "OpenedPackage"));
        assertEquals(Collections.singletonList("b"), SFWelteTiaActivity.ReadStringList(prefs, "InstalledPackage"));
        // The stamp was just set, so no congratulation yet.
        assertFalse(notificationText().startsWith("Congratulations"));

        // Moving the stamp 9000 ms into the past is enough for the next check to congratulate.
        // Idling the main looper then runs any work that check posted there.
        prefs.edit().putLong("MessageStamp", new Date().getTime() - 9000).commit();
        service.get().CheckProcesses();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notificationText().startsWith("Congratulations"));
        service.destroy();
    }

    private static RunningAppProcessInfo process(String name) {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = name;
        return info;
    }
}
