package com.dralatec.gifting;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the game server's client library: a gift between two players. */
public class Gift {
    private final String mId;
    private final String mPayload;

    public Gift(String id, String payload) {
        mId = id;
        mPayload = payload;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("id", mId).put("payload", mPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
