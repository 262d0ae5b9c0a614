package com.dralatec.query.events;

/** Stand-in for the game server's client library: a bus event. */
public class QueryFriendsStatesStartedEvent {
    public final int ProviderId;

    public QueryFriendsStatesStartedEvent(int providerId) {
        this.ProviderId = providerId;
    }
}
