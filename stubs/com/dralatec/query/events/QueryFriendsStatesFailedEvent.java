package com.dralatec.query.events;

/** Stand-in for the game server's client library: a bus event. */
public class QueryFriendsStatesFailedEvent {
    public final int ProviderId;
    public final String ErrorMessage;

    public QueryFriendsStatesFailedEvent(int providerId, String errorMessage) {
        this.ProviderId = providerId;
        this.ErrorMessage = errorMessage;
    }
}
