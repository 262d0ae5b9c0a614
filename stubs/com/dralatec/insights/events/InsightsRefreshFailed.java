package com.dralatec.insights.events;

/** Stand-in for the game server's client library: a bus event. */
public class InsightsRefreshFailed {
}
