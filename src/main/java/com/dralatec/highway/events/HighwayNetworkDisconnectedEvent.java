package com.dralatec.highway.events;

/** Posted on the bus when there is no network or the highway server does not answer. */
public class HighwayNetworkDisconnectedEvent {
}
