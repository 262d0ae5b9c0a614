package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

/** Stand-in for the game server's client library: a bus event. */
public class GiftSendStartedEvent {
    public final Gift EventGift;

    public GiftSendStartedEvent(Gift eventGift) {
        this.EventGift = eventGift;
    }
}
