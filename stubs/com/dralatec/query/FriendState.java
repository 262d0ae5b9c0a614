package com.dralatec.query;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the game server's client library: a friend's saved state. */
public class FriendState {
    private final String mProfileId;
    private final String mState;

    public FriendState(String profileId, String state) {
        mProfileId = profileId;
        mState = state;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("profileId", mProfileId).put("state", mState);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
