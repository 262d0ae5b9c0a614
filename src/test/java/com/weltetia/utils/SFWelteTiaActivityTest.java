/*
 * Checks SFWelteTiaActivity. It is the launcher activity and becomes Unity's current activity, and
 * resumes after the first ask Unity to check installed offers. Monitored packages are stored once
 * and start the monitor service in the foreground until the activity is destroyed. A package list
 * can be read joined by ';' and cleared.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SFWelteTiaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherActivityBecomesCurrentAndLaterResumesCheckOffers() {
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SFWelteTiaActivity.class.getName(), launchIntent.getComponent().getClassName());

        // setup creates, starts and resumes the activity, and this first resume sends no message.
        ActivityController<SFWelteTiaActivity> controller = Robolectric.buildActivity(SFWelteTiaActivity.class, launchIntent).setup();
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(unityMessages().isEmpty());

        // A pause and another resume send OfferManager.CheckForInstalledOffers() exactly once.
        controller.pause().resume();
        assertEquals(Collections.singletonList("OfferManager.CheckForInstalledOffers()"), unityMessages());
    }

    @Test
    public void playServicesAreReportedMissing() {
        launch();
        // Robolectric provides no Play services, so the check reports them missing.
        assertFalse(SFWelteTiaActivity.IsGooglePlayServicesInstalled());
    }

    @Test
    public void monitoredPackagesAreKeptOnceAndStartTheServiceUntilDestroy() {
        ActivityController<SFWelteTiaActivity> controller = launch();
        // c is already in the installed list, so monitoring it adds nothing.
        SFWelteTiaActivity.WriteStringList(app.getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), Context.MODE_PRIVATE),
                "InstalledPackage", Collections.singletonList("c"));

        SFWelteTiaActivity.MonitorPackageStatic("a");
        SFWelteTiaActivity.MonitorPackageStatic("a");
        SFWelteTiaActivity.MonitorPackageStatic("b");
        SFWelteTiaActivity.MonitorPackageStatic("c");

        // The repeated a is kept once.
        assertEquals("a;b", SFWelteTiaActivity.GetPackageListStatic("MonitoredPackage", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SFProcessMonitorService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("foreground", false));
        // Four monitor calls started the service only once, with the foreground extra set to true.
        assertNull(shadowOf(app).getNextStartedService());

        controller.destroy();
        assertEquals(SFProcessMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void packageListIsJoinedAndClearedOnRequest() {
        launch();
        SFWelteTiaActivity.WriteStringList(app.getSharedPreferences(SFWelteTiaActivity.GetPrefsName(), Context.MODE_PRIVATE),
                "OpenedPackage", Arrays.asList("a", "b"));

        // Passing true returns the list and then clears it, so the next read is empty.
        assertEquals("a;b", SFWelteTiaActivity.GetPackageListStatic("OpenedPackage", true));
        assertEquals("", SFWelteTiaActivity.GetPackageListStatic("OpenedPackage", false));
    }
}
