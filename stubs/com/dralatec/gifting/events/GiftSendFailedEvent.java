package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

/** Stand-in for the game server's client library: a bus event. */
public class GiftSendFailedEvent {
    public final Gift EventGift;
    public final String ErrorMessage;

    public GiftSendFailedEvent(Gift eventGift, String errorMessage) {
        this.EventGift = eventGift;
        this.ErrorMessage = errorMessage;
    }
}
