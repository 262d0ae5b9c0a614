package com.dralatec.gifting.events;

/** Stand-in for the game server's client library: a bus event. */
public class GiftsRetrieveStartedEvent {
}
