package com.dralatec.highway.events;

/** Posted on the bus when the highway server is reachable. */
public class HighwayNetworkConnectedEvent {
}
