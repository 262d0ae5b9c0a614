package com.dralatec.sync;

import org.json.JSONObject;

/** Stand-in for the game server's client library: how the sync module asks for a conflict to be resolved. */
public interface IStateConflictResolver {
    enum ConflictResolveStrategy { LOCAL, REMOTE, RESOLVED }

    interface IStateConflictResolverCallback {
        void onResolve(ConflictResolveStrategy strategy, JSONObject resolvedState);
    }

    void resolveConflict(JSONObject remoteState, JSONObject currentState, JSONObject stateDiff,
                         IStateConflictResolverCallback callback);
}
