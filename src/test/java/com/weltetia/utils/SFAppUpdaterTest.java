/*
 * Checks the app update of SFWelteTiaActivity. A download served with 200 reaches the package
 * installer as a file with the served bytes. A 404, or a download stopped right after it starts,
 * launches nothing. Each download gets its own local server on a free port.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SFAppUpdaterTest {

    /**
     * Serves these bytes as the update file, compared byte for byte with what the installer
     * receives.
     */
    private static final byte[] APK = "the new version".getBytes();

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final List<HttpServer> servers = new ArrayList<>();

    private String serve(int status) throws Exception {
        HttpServer server = TestSupport.serve(0, null, status, APK, requests);
        servers.add(server);
        return "http://localhost:" + server.getAddress().getPort() + "/game.apk";
    }

    @After
    public void stop() {
        servers.forEach(server -> server.stop(0));
    }

    @Test
    public void downloadedFileGoesToThePackageInstaller() throws Exception {
        launch();
        SFWelteTiaActivity.UpdateAppStatic(serve(200));

        // The download runs in the background, hence the wait; peek leaves the intent in place for
        // the get below.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent installer = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void failedOrCancelledDownloadStartsNothing() throws Exception {
        launch();
        SFWelteTiaActivity.UpdateAppStatic(serve(404));
        // Waits until the 404 has been served before the next download starts.
        waitFor(() -> requests.size() == 1);
        SFWelteTiaActivity.UpdateAppStatic(serve(200));
        SFWelteTiaActivity.StopUpdateAppStatic();
        // The sleep lets the background work end, and idling runs anything posted to the main
        // thread, so a late installer start would show.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(app.getNextStartedActivity());
    }
}
