/*
 * Forwards events from the shared Otto bus to Unity. One lazily created instance registers itself
 * on the bus, and Otto then calls each @Subscribe method whenever an event of its parameter type
 * is posted. Each method copies the fields Unity needs into a JSONObject and calls
 * UnitySendMessage on the Unity object HighwayEvents, naming a Unity method identical to its own.
 * Events without fields send an empty string instead. initialize has to run before the events of
 * interest are posted, because Otto only delivers to handlers that are already registered.
 */
package com.dralatec.highway.unity;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.dlc.events.DLCPackageSyncFailedEvent;
import com.dralatec.dlc.events.DLCPackageSyncFinishedEvent;
import com.dralatec.dlc.events.DLCPackageSyncStartedEvent;
import com.dralatec.dlc.events.DLCPackagesStatusUpdateEvent;
import com.dralatec.dlc.events.DralatecDLCInitializedEvent;
import com.dralatec.gifting.Gift;
import com.dralatec.gifting.events.GiftHandOutFailedEvent;
import com.dralatec.gifting.events.GiftHandOutSuccessEvent;
import com.dralatec.gifting.events.GiftSendFailedEvent;
import com.dralatec.gifting.events.GiftSendFinishedEvent;
import com.dralatec.gifting.events.GiftSendStartedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFailedEvent;
import com.dralatec.gifting.events.GiftsRetrieveFinishedEvent;
import com.dralatec.gifting.events.GiftsRetrieveStartedEvent;
import com.dralatec.gifting.events.DralatecGiftingInitializedEvent;
import com.dralatec.insights.events.InsightsInitialized;
import com.dralatec.insights.events.InsightsRefreshFailed;
import com.dralatec.insights.events.InsightsRefreshFinished;
import com.dralatec.insights.events.InsightsRefreshStarted;
import com.dralatec.query.FriendState;
import com.dralatec.query.events.QueryFriendsStatesFailedEvent;
import com.dralatec.query.events.QueryFriendsStatesFinishedEvent;
import com.dralatec.query.events.QueryFriendsStatesStartedEvent;
import com.dralatec.sync.events.MetaDataSyncFailedEvent;
import com.dralatec.sync.events.MetaDataSyncFinishedEvent;
import com.dralatec.sync.events.MetaDataSyncStartedEvent;
import com.dralatec.sync.events.DralatecSyncInitializedEvent;
import com.dralatec.sync.events.StateResetFailedEvent;
import com.dralatec.sync.events.StateResetFinishedEvent;
import com.dralatec.sync.events.StateResetStartedEvent;
import com.dralatec.sync.events.StateSyncFailedEvent;
import com.dralatec.sync.events.StateSyncFinishedEvent;
import com.dralatec.sync.events.StateSyncStartedEvent;
import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighwayEventHandler {

    private static String TAG = "DRALATEC Unity HighwayEventHandler";
    /**
     * Set only by getInstance and never cleared. Nothing in this class unregisters it, so once
     * created the handler keeps receiving bus events.
     */
    private static HighwayEventHandler mLocalEventHandler;

    /**
     * Constructs the handler on the first call only. Every later call returns that same object, so
     * registration through this path happens once.
     */
    public static HighwayEventHandler getInstance() {
        if (mLocalEventHandler == null) {
            mLocalEventHandler = new HighwayEventHandler();
        }

        return mLocalEventHandler;
    }

    /**
     * Registration lives in the constructor, so any instance, including one built with new instead
     * of getInstance, is registered separately and has its methods called for each subscribed
     * event.
     */
    public HighwayEventHandler() {
        BusProvider.getInstance().register(this);
    }

    /**
     * Repeated calls reuse the existing handler and add no second registration.
     */
    public static void initialize() {
        // note that we get the instance to "fire up" the local handler
        DralatecUtils.LogDebug(TAG, "Initializing HighwayEventHandler ...");
        HighwayEventHandler.getInstance();
    }

    /**
     * Sends packageId, the result of ErrorCode.getValue() and errorMessage. Android's org.json
     * removes a key when put receives a null value, so a null error message leaves errorMessage
     * out instead of sending null.
     */
    @Subscribe public void onDLCPackageSyncFailed(DLCPackageSyncFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        // With literal keys, put can fail here only on a NaN or infinite number. A JSONException
        // is rethrown as IllegalStateException, which escapes into the bus dispatch of whoever
        // posted the event. Every handler below that builds JSON wraps it the same way.
        try {
            eventJSON.put("packageId", event.PackageId);
            eventJSON.put("errorCode", event.ErrorCode.getValue());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onDLCPackageSyncFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }
    /**
     * Started and finished package events carry nothing but packageId, so that value is what links
     * the messages for one package.
     */
    @Subscribe public void onDLCPackageSyncFinished(DLCPackageSyncFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("packageId", event.PackageId);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onDLCPackageSyncFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }
    @Subscribe public void onDLCPackageSyncStarted(DLCPackageSyncStartedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("packageId", event.PackageId);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onDLCPackageSyncStarted", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }
    @Subscribe public void onDLCPackagesStatusUpdate(DLCPackagesStatusUpdateEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("hasChanges", event.HasChanges);
            // The JSONArray constructor turns each collection into a real JSON array, so Unity
            // gets arrays of the elements rather than a string rendering. hasChanges goes in as a
            // JSON boolean.
            eventJSON.put("packagesToSync", new JSONArray(event.PackagesToSync));
            eventJSON.put("packagesDeleted", new JSONArray(event.PackagesDeleted));

            UnityPlayer.UnitySendMessage("HighwayEvents", "onDLCPackagesStatusUpdate", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gift messages embed the gift's JSONObject directly, so the gift reaches Unity as a nested
     * object. The conflict states in DralatecSync, by contrast, are sent as JSON text. Failure
     * messages add errorMessage next to the gift.
     */
    @Subscribe public void onGiftHandOutFailed(GiftHandOutFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("gift", event.EventGift.toJSONObject());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftHandOutFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hand-out success and the send started and finished messages carry only the gift, with no
     * error field.
     */
    @Subscribe public void onGiftHandOutSuccess(GiftHandOutSuccessEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("gift", event.EventGift.toJSONObject());

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftHandOutSuccess", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onGiftSendFailed(GiftSendFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("gift", event.EventGift.toJSONObject());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftSendFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onGiftSendFinished(GiftSendFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("gift", event.EventGift.toJSONObject());

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftSendFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onGiftSendStarted(GiftSendStartedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("gift", event.EventGift.toJSONObject());

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftSendStarted", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * A retrieval failure has no gift to report, so errorMessage is the only key.
     */
    @Subscribe public void onGiftsRetrieveFailed(GiftsRetrieveFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftsRetrieveFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts the given gifts in the collection's iteration order. An empty GivenGifts produces
     * {"givenGifts":[]}, and two gifts produce an array of two gift objects. Either way the result
     * goes out as one message, not one per gift.
     */
    @Subscribe public void onGiftsRetrieveFinished(GiftsRetrieveFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            JSONArray jsonGifts = new JSONArray();
            for (Gift gift : event.GivenGifts) {
                jsonGifts.put(gift.toJSONObject());
            }

            eventJSON.put("givenGifts", jsonGifts);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftsRetrieveFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Events without a payload pass an empty string, so the Unity method receives "" rather than
     * "{}" and has nothing to parse as a JSON object.
     */
    @Subscribe public void onGiftsRetrieveStarted(GiftsRetrieveStartedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onGiftsRetrieveStarted", "");
    }

    /**
     * Insights messages only signal lifecycle and do not include the insights;
     * DralatecInsights.getUserInsights returns them as JSON when asked.
     */
    @Subscribe public void onInsightsInitialized(InsightsInitialized event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onInsightsInitialized", "");
    }

    @Subscribe public void onInsightsRefreshFailed(InsightsRefreshFailed event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onInsightsRefreshFailed", "");
    }

    @Subscribe public void onInsightsRefreshFinished(InsightsRefreshFinished event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onInsightsRefreshFinished", "");
    }

    @Subscribe public void onInsightsRefreshStarted(InsightsRefreshStarted event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onInsightsRefreshStarted", "");
    }

    /**
     * Sends errorCode and errorMessage only, the same two keys used by the state reset and state
     * sync failure messages.
     */
    @Subscribe public void onMetaDataSyncFailed(MetaDataSyncFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("errorCode", event.ErrorCode.getValue());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onMetaDataSyncFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onMetaDataSyncFinished(MetaDataSyncFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            // Metadata sync reports only changed components, whereas state sync also reports
            // failed ones in a second array.
            eventJSON.put("changedComponents", new JSONArray(event.MetaDataChangedComponents));
            UnityPlayer.UnitySendMessage("HighwayEvents", "onMetaDataSyncFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onMetaDataSyncStarted(MetaDataSyncStartedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onMetaDataSyncStarted", "");
    }

    /**
     * Every friend state message, whether started, failed or finished, is tagged with providerId,
     * the value shared by the messages of one query.
     */
    @Subscribe public void onQueryFriendsStatesFailed(QueryFriendsStatesFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("providerId", event.ProviderId);
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onQueryFriendsStatesFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onQueryFriendsStatesFinished(QueryFriendsStatesFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("providerId", event.ProviderId);

            JSONArray jsonFriendsStates = new JSONArray();
            // Each FriendState becomes one JSON object through its toJSONObject, in the order the
            // event's collection yields them. No friends gives an empty array.
            for (FriendState friendState : event.FriendsStates) {
                jsonFriendsStates.put(friendState.toJSONObject());
            }

            eventJSON.put("friendsStates", jsonFriendsStates);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onQueryFriendsStatesFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onQueryFriendsStatesStarted(QueryFriendsStatesStartedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("providerId", event.ProviderId);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onQueryFriendsStatesStarted", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * The initialization notices for DLC, gifting and sync carry no data beyond the method name.
     */
    @Subscribe public void onDralatecDLCInitialized(DralatecDLCInitializedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onDralatecDLCInitialized", "");
    }

    @Subscribe public void onDralatecGiftingInitialized(DralatecGiftingInitializedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onDralatecGiftingInitialized", "");
    }

    @Subscribe public void onDralatecSyncInitialized(DralatecSyncInitializedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onDralatecSyncInitialized", "");
    }

    @Subscribe public void onStateResetFailed(StateResetFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("errorCode", event.ErrorCode.getValue());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onStateResetFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    @Subscribe public void onStateResetFinished(StateResetFinishedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onStateResetFinished", "");
    }

    @Subscribe public void onStateResetStarted(StateResetStartedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onStateResetStarted", "");
    }

    @Subscribe public void onStateSyncFailed(StateSyncFailedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("errorCode", event.ErrorCode.getValue());
            eventJSON.put("errorMessage", event.ErrorMessage);

            UnityPlayer.UnitySendMessage("HighwayEvents", "onStateSyncFailed", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changed and failed components go in separate arrays. For example, one changed component and
     * no failures give a one-element changedComponents and an empty failedComponents.
     */
    @Subscribe public void onStateSyncFinished(StateSyncFinishedEvent event) {
        JSONObject eventJSON = new JSONObject();

        try {
            eventJSON.put("changedComponents", new JSONArray(event.StateChangedComponents));
            eventJSON.put("failedComponents", new JSONArray(event.StateChangeFailedComponents));

            UnityPlayer.UnitySendMessage("HighwayEvents", "onStateSyncFinished", eventJSON.toString());
        } catch (JSONException e) {
            // shouldn't happen
            throw new IllegalStateException(e);
        }
    }

    /**
     * Like the started notices for state reset and metadata sync, this one has an empty payload.
     */
    @Subscribe public void onStateSyncStarted(StateSyncStartedEvent event) {
        UnityPlayer.UnitySendMessage("HighwayEvents", "onStateSyncStarted", "");
    }
}
