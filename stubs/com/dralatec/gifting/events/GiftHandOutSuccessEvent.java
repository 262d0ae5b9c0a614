package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;

/** Stand-in for the game server's client library: a bus event. */
public class GiftHandOutSuccessEvent {
    public final Gift EventGift;

    public GiftHandOutSuccessEvent(Gift eventGift) {
        this.EventGift = eventGift;
    }
}
