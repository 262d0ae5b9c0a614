/*
 * Holds one shared settings object whose only setting is the highway server's base URL.
 */
package com.dralatec.highway;

/**
 * The highway server's settings. Its base URL is the system property "highway.url", read on each
 * call, so a run points it at the server it uses.
 */
public class HighwayConfig {

    private static final HighwayConfig sInstance = new HighwayConfig();

    public static HighwayConfig getInstance() {
        return sInstance;
    }

    public String getHighwayUrl() {
        // Without the property, the URL falls back to port 8080 on localhost.
        return System.getProperty("highway.url", "http://localhost:8080");
    }
}
