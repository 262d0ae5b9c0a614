/*
 * Bridges state conflict resolution between the sync core and Unity in two steps.
 * registerUnityConflictResolver has to run first: it installs a resolver that, on each conflict,
 * keeps the core's callback in a static field and sends the three states to the Unity object
 * HighwayEvents. Unity later answers through resolveConflict. That call turns a strategy index and
 * optional JSON text into a call on the stored callback, then clears it.
 */
package com.dralatec.highway.unity;

import android.text.TextUtils;

import com.dralatec.DralatecUtils;
import com.dralatec.sync.IStateConflictResolver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DralatecSync {

    private static String TAG = "DRALATEC Unity DralatecSync";

    /**
     * Holds at most one pending conflict. A second conflict arriving before Unity answers replaces
     * the first callback, which this class can then no longer invoke.
     */
    private static IStateConflictResolver.IStateConflictResolverCallback sConflictResolverCallback;

    public static void registerUnityConflictResolver() {

        DralatecUtils.LogDebug(TAG, "registering unity conflict resolver");
        IStateConflictResolver resolver = new IStateConflictResolver() {
            @Override
            public void resolveConflict(JSONObject remoteStateJO, JSONObject currentStateJO,
                                        JSONObject stateDiffJO, IStateConflictResolverCallback callback) {

                DralatecUtils.LogDebug(TAG, "Calling Unity to resolve conflict");
                if (sConflictResolverCallback != null) {
                    DralatecUtils.LogError(TAG, "That's weird .... the resolver callback is already set. Overwriting it.");
                }

                // note we store the callback for later
                sConflictResolverCallback = callback;

                JSONObject eventJSON = new JSONObject();
                try {
                    // Each state goes in as its JSON text, so Unity receives strings inside the
                    // event object rather than nested objects.
                    eventJSON.put("remoteState", remoteStateJO.toString());
                    eventJSON.put("currentState", currentStateJO.toString());
                    eventJSON.put("stateDiff", stateDiffJO.toString());

                    UnityPlayer.UnitySendMessage("HighwayEvents", "onConflict", eventJSON.toString());
                } catch (JSONException e) {
                    // shouldn't happen
                    throw new IllegalStateException(e);
                }
            }
        };

        // sets the resolver into place (into DralatecSync)
        com.dralatec.sync.DralatecSync.getInstance().StateConflictResolver = resolver;
    }

    public static void resolveConflict(int strategyInt, String resolvedStateStr) {
        DralatecUtils.LogDebug(TAG, "resolving unity conflict with strategy: " + strategyInt +
                " and resolved state: " + resolvedStateStr);

        try {
            if (sConflictResolverCallback != null) {

                JSONObject resolvedStateJO = null;

                // Null or empty text leaves the resolved state null; any other text must parse as
                // a JSON object.
                if (!TextUtils.isEmpty(resolvedStateStr)) {
                    resolvedStateJO = new JSONObject(resolvedStateStr);
                }

                // The integer is an ordinal in the enum's declaration order, so 0 selects the
                // first constant. A value outside that range throws
                // ArrayIndexOutOfBoundsException, which the catch below does not handle.
                IStateConflictResolver.ConflictResolveStrategy strategy =
                        IStateConflictResolver.ConflictResolveStrategy.values()[strategyInt];

                sConflictResolverCallback.onResolve(strategy, resolvedStateJO);
                // Cleared only after onResolve returns. A JSON parse failure above therefore
                // leaves the callback in place, and a later call can still resolve the conflict.
                sConflictResolverCallback = null;
            } else {
                DralatecUtils.LogError(TAG, "Can't resolve conflict because resolver callback is null!");
            }
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't create JSON from state srt. Can't resolve conflicts. error: " +
                    e.getMessage());
        }

    }
}
