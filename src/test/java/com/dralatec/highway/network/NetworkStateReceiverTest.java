/*
 * Checks how a connectivity broadcast becomes a highway network event on the bus. With
 * connectivity, the receiver probes the server at highway.url and posts connected or disconnected
 * according to its answer. Without connectivity, it posts disconnected at once and sends no
 * request. Each test points highway.url at its own local server, and a bus subscriber collects the
 * events.
 */
package com.dralatec.highway.network;

import static com.weltetia.utils.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dralatec.BusProvider;
import com.dralatec.highway.events.HighwayNetworkConnectedEvent;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;
import com.dralatec.server.HighwayServer;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;
import com.weltetia.utils.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events and server requests may arrive off the test thread, as the waitFor polling shows, so
     * both lists are copy-on-write.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe public void on(HighwayNetworkConnectedEvent event) { events.add("connected"); }
        @Subscribe public void on(HighwayNetworkDisconnectedEvent event) { events.add("disconnected"); }
    };
    private HttpServer server;

    @Before
    public void listen() {
        BusProvider.getInstance().register(subscriber);
    }

    /**
     * Every test must call pointAt, because the server is stopped here; clearing highway.url
     * returns later code to the default URL.
     */
    @After
    public void stop() {
        BusProvider.getInstance().unregister(subscriber);
        server.stop(0);
        System.clearProperty("highway.url");
    }

    /**
     * HighwayConfig reads the property on each call, so setting it here sends the receiver's probe
     * to this server.
     */
    private void pointAt(HttpServer server) {
        this.server = server;
        System.setProperty("highway.url", "http://localhost:" + server.getAddress().getPort());
    }

    private void connectivityChange(boolean noConnectivity) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // Idles the main looper so the broadcast is delivered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reachableServerMeansConnected() throws Exception {
        pointAt(HighwayServer.start(0, null));
        connectivityChange(false);

        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("connected"), events);
    }

    @Test
    public void failingServerMeansDisconnected() throws Exception {
        pointAt(TestSupport.serve(0, null, 500, new byte[0], requests));
        connectivityChange(false);

        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("disconnected"), events);
        // The probe is a single GET of /test, and a 500 answer counts as disconnected.
        assertEquals(Collections.singletonList("GET /test"), requests);
    }

    @Test
    public void noConnectivityMeansDisconnectedWithoutAProbe() throws Exception {
        pointAt(TestSupport.serve(0, null, 200, new byte[0], requests));
        connectivityChange(true);

        // No waitFor is needed, since the event is posted while the broadcast is delivered; the
        // 200 ms sleep gives any probe time to show up.
        assertEquals(Collections.singletonList("disconnected"), events);
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), requests);
    }
}
