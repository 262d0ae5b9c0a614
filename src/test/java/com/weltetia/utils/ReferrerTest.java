/*
 * Checks install referrer handling. A referrer broadcast stores the referrer and posts tracking
 * pixels over https, with an install pixel carrying device and carrier data only for the first
 * referrer. ReferrerReceiver.ReportEvent posts further event pixels. The pixels go to a local
 * https server on port 443, which records each request as method plus path and query.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pixel hosts are this machine (src/test/resources/hosts), whose port 443 the test serves. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * Keeps the JVM-wide default socket factory from before the test, restored afterwards so the
     * pixel certificate is not trusted in later tests.
     */
    private final SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    /** Serves https on port 443 with the pixel hosts' certificate (pixel-hosts.p12), which https connections then trust. */
    @Before
    public void servePixels() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/pixel-hosts.p12")) {
            store.load(in, "pixels".toCharArray());
        }
        // The same store supplies the server's key and the client's trust, so connections to the
        // local server pass the certificate check.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "pixels".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Every HttpsURLConnection opened after this uses the context, so the pixel posts trust
        // the local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = TestSupport.serve(443, tls, 200, new byte[0], requests);
        // Launches the activity last, once the server is listening.
        launch();
    }

    @After
    public void stop() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
    }

    private void installReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idles the main looper so the receiver has handled the broadcast before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void campaignReferrerIsStoredAndEventPixelsPosted() throws Exception {
        installReferrer("ac*SID");

        // GetReferrer holds the part after the ac* prefix, while the pixel's sid carries the whole
        // referrer.
        assertEquals("SID", SFWelteTiaActivity.GetReferrer());
        waitFor(() -> requests.size() == 1);
        assertEquals("POST /pixel.aspx?pid=496&sid=ac*SID&event=action", requests.get(0));

        assertTrue(ReferrerReceiver.IsConnected());
        ReferrerReceiver.ReportEvent(500);
        waitFor(() -> requests.size() == 2);
        assertEquals("POST /pixel.aspx?pid=500&sid=ac*SID&event=action", requests.get(1));
    }

    @Test
    public void actionReferrerPostsTheInstallPixelTheFirstTimeOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("D1");
        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setNetworkOperator("310260");

        // A referrer without the prefix gives two posts. First comes the install pixel, pid 287,
        // with tid as the device id and the uppercased country joined by '*' and carid as the
        // network operator. Then comes the event pixel.
        installReferrer("SID");
        waitFor(() -> requests.size() == 2);
        installReferrer("ac*LATER");
        // The later referrer posts only its event pixel, with no second install pixel.
        waitFor(() -> requests.size() == 3);

        assertEquals(Arrays.asList(
                "POST /pixel.aspx?pid=287&tid=D1*US&carid=310260&sid=SID",
                "POST /pixel.aspx?pid=496&sid=SID&event=action",
                "POST /pixel.aspx?pid=496&sid=ac*LATER&event=action"), requests);
        // Neither referrer in this test sets GetReferrer, so it stays empty.
        assertEquals("", SFWelteTiaActivity.GetReferrer());
    }
}
