/*
 * Extends the Apache default HTTP client so that its connection manager knows two schemes: plain
 * http on port 80 and https on port 443. The https socket factory is built from a BKS keystore
 * read off the classpath. Both schemes go to a single-connection manager, which hands out one
 * connection at a time.
 */
package com.dralatec.highway.network;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * A sub class of the default Apache HTTP client which registers a secure connection
 * backed by a bundled keystore.
 */
public class DralatecHttpClient extends DefaultHttpClient {

    private static String TAG = "DRALATEC DralatecHttpClient";

    // Load the SSL Certificate
    private SSLSocketFactory loadSslSocketFactory() {
        try {
            // Any exception in this block, such as an unsupported BKS type or a wrong keystore
            // password, is rethrown as an AssertionError, so callers see no checked exception.
            KeyStore trusted = KeyStore.getInstance("BKS");
            // A missing resource gives a null stream, which KeyStore.load accepts as a new empty
            // keystore; the finally block closes the stream only when one was opened.
            InputStream in = DralatecHttpClient.class.getClassLoader().getResourceAsStream("soomlastore.bks");
            try {
                trusted.load(in, "soo#la#cert".toCharArray());
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            return new KeyStoreSslSocketFactory(trusted);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // DefaultHttpClient calls this when it first needs its connection manager, so the keystore
        // is read at that moment, not when the client is constructed.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", loadSslSocketFactory(), 443));
        return new SingleClientConnManager(getParams(), registry);
    }
}
