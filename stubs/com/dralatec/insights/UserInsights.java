package com.dralatec.insights;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the game server's client library: what the server tells of the user. */
public class UserInsights {
    public int PayRank;

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("payRank", PayRank);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
