package com.dralatec.gifting.events;

/** Stand-in for the game server's client library: a bus event. */
public class GiftsRetrieveFailedEvent {
    public final String ErrorMessage;

    public GiftsRetrieveFailedEvent(String errorMessage) {
        this.ErrorMessage = errorMessage;
    }
}
