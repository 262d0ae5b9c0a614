package com.dralatec.query.events;

import com.dralatec.query.FriendState;
import java.util.List;

/** Stand-in for the game server's client library: a bus event. */
public class QueryFriendsStatesFinishedEvent {
    public final int ProviderId;
    public final List<FriendState> FriendsStates;

    public QueryFriendsStatesFinishedEvent(int providerId, List<FriendState> friendsStates) {
        this.ProviderId = providerId;
        this.FriendsStates = friendsStates;
    }
}
