package com.dralatec.gifting.events;

import com.dralatec.gifting.Gift;
import java.util.List;

/** Stand-in for the game server's client library: a bus event. */
public class GiftsRetrieveFinishedEvent {
    public final List<Gift> GivenGifts;

    public GiftsRetrieveFinishedEvent(List<Gift> givenGifts) {
        this.GivenGifts = givenGifts;
    }
}
