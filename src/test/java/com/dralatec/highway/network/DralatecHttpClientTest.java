/*
 * Checks that DralatecHttpClient reaches a local HighwayServer over https when the server's
 * certificate is the bundled one, and over plain http. It must fail with an SSLException against a
 * server holding another certificate.
 */
package com.dralatec.highway.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dralatec.server.HighwayServer;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.SSLException;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DralatecHttpClientTest {

    /**
     * Starts a server on a free port (0), with the given keystore or with none for http. Sends one
     * GET to /test and returns its status. The finally block stops the server even when the
     * request throws.
     */
    private static int get(String scheme, String keyStore) throws Exception {
        HttpServer server = HighwayServer.start(0, keyStore);
        try {
            String url = scheme + "://localhost:" + server.getAddress().getPort() + "/test";
            return new DralatecHttpClient().execute(new HttpGet(url)).getStatusLine().getStatusCode();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void talksToTheServerWhoseCertificateItBundles() throws Exception {
        assertEquals(200, get("https", "stubs/highway-server.p12"));
    }

    @Test
    public void talksPlainHttp() throws Exception {
        assertEquals(200, get("http", null));
    }

    @Test
    public void refusesAServerWithAnotherCertificate() {
        assertThrows(SSLException.class, () -> get("https", "src/test/resources/other-server.p12"));
    }
}
