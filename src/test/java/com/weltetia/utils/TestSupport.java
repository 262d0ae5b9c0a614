/*
 * Test helpers: a Robolectric launch of SFWelteTiaActivity, synchronous broadcast delivery to
 * manifest receivers, the Unity messages read back from the log, a looper-driven wait, and a local
 * HTTP or HTTPS server. unityMessages reads what UnityPlayer.UnitySendMessage logged under the tag
 * "Unity", and ShadowLog keeps those entries for the whole test, so each read returns everything
 * sent so far. waitFor and the server work together: the server answers on its own thread while
 * waitFor keeps idling the main looper until the test's condition sees the result.
 */
package com.weltetia.utils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The tests' helpers: the launched activity, broadcasts, Unity's messages, waiting, and a server of the test's own. */
public final class TestSupport {

    public static ActivityController<SFWelteTiaActivity> launch() {
        // setup() takes the activity through create, start, resume and visible, so it is fully
        // running when this returns.
        return Robolectric.buildActivity(SFWelteTiaActivity.class).setup();
    }

    /**
     * Delivers a broadcast to the manifest's receivers that the package manager resolves for it, as
     * Android does. Robolectric's own delivery matches manifest receivers by action alone, so an
     * intent with data (PACKAGE_ADDED, package:...) would reach none of them.
     */
    public static void deliver(Intent intent) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        // Each matching receiver gets a new instance from its no-argument constructor, and
        // onReceive runs at once on this thread with the application context. If nothing matches,
        // nothing happens and no error is raised. A receiver without an accessible no-argument
        // constructor makes this throw a ReflectiveOperationException.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    /** What the Unity stand-in was sent, as "object.method(text)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Entries come back in the order they were logged, and the list is empty if nothing was
        // sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    /** Runs the main looper until the condition holds, for about ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each try idles the looper first, so work posted before the call runs before the first
        // check. The limit is 500 tries with a 20 ms sleep between them, which gives about 10 s
        // plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The sleep lets other threads, such as the server's handler, move forward between
            // checks.
            Thread.sleep(20);
        }
        // fail throws AssertionError, which ends the test.
        fail("timed out");
    }

    /**
     * A server on this machine that answers each request with status and body, and keeps "METHOD uri";
     * with tls, it speaks https.
     */
    public static HttpServer serve(int port, SSLContext tls, int status, byte[] body, List<String> requests) throws IOException {
        // The server binds to loopback only, so it cannot be reached from other machines. Port 0
        // picks a free port, which server.getAddress() then reports.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        if (tls != null)
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // This runs on the server's dispatcher thread, not the test's, so requests is written
            // from that thread.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 means no body. A length of 0 would mean chunked encoding, so an empty
            // body is sent as -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The server keeps its port bound until stop is called on the returned server.
        server.start();
        return server;
    }
}
