package com.dralatec.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the highway game server: no game service runs, it only answers GET /test with 200
 * on this machine, over http, and over https with the certificate that soomlastore.bks trusts
 * (stubs/highway-server.p12, password "highway").
 * Start: java -cp target/classes com.dralatec.server.HighwayServer [httpPort] [httpsPort]
 */
public class HighwayServer {

    /** Starts the server on the loopback port; with a PKCS12 key store it speaks https. */
    public static HttpServer start(int port, String keyStorePath) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (keyStorePath == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keyStore.load(in, "highway".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "highway".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/test", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        start(httpPort, null);
        start(httpsPort, "stubs/highway-server.p12");
        System.out.println("highway stand-in: http://localhost:" + httpPort + "/test, https://localhost:" + httpsPort + "/test");
    }
}
