/*
 * Checks the Unity bridge of the highway module. Bus events become HighwayEvents messages to
 * Unity, and a state conflict goes to Unity while its answer returns to the sync module's
 * callback. Insights are read back as JSON. Messages are read with unityMessages(), and conflicts
 * are raised through the sync module's own resolver.
 */
package com.dralatec.highway;

import static com.weltetia.utils.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;

import com.dralatec.BusProvider;
import com.dralatec.ErrorCode;
import com.dralatec.gifting.Gift;
import com.dralatec.gifting.events.GiftsRetrieveFinishedEvent;
import com.dralatec.highway.unity.DralatecInsights;
import com.dralatec.highway.unity.DralatecSync;
import com.dralatec.highway.unity.HighwayEventHandler;
import com.dralatec.sync.IStateConflictResolver.ConflictResolveStrategy;
import com.dralatec.sync.IStateConflictResolver.IStateConflictResolverCallback;
import com.dralatec.sync.events.StateResetStartedEvent;
import com.dralatec.sync.events.StateSyncFailedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighwayUnityBridgeTest {

    /**
     * Records each answer the callback gets as the strategy and the state joined by a space; a
     * null state shows as "null".
     */
    private final List<String> resolved = new ArrayList<>();
    private final IStateConflictResolverCallback callback =
            (strategy, state) -> resolved.add(strategy + " " + state);

    /**
     * Raises one conflict with remote level 3, current level 4 and diff level 1, the order the
     * onConflict message repeats.
     */
    private void raiseConflict() throws Exception {
        com.dralatec.sync.DralatecSync.getInstance().StateConflictResolver.resolveConflict(
                new JSONObject("{\"level\":3}"), new JSONObject("{\"level\":4}"), new JSONObject("{\"level\":1}"), callback);
    }

    @Test
    public void busEventsReachUnityOnceEach() {
        // A second initialize must still yield one message per event below, so handlers are
        // registered only once.
        HighwayEventHandler.initialize();
        HighwayEventHandler.initialize();

        BusProvider.getInstance().post(new StateSyncFailedEvent(ErrorCode.SERVER, "down"));
        BusProvider.getInstance().post(new GiftsRetrieveFinishedEvent(Arrays.asList(new Gift("g1", "coins"), new Gift("g2", "gems"))));
        BusProvider.getInstance().post(new StateResetStartedEvent());

        // ErrorCode.SERVER goes out as errorCode 1, and gifts are listed under givenGifts with
        // their id and payload.
        assertEquals(Arrays.asList(
                "HighwayEvents.onStateSyncFailed({\"errorCode\":1,\"errorMessage\":\"down\"})",
                "HighwayEvents.onGiftsRetrieveFinished({\"givenGifts\":[{\"id\":\"g1\",\"payload\":\"coins\"},{\"id\":\"g2\",\"payload\":\"gems\"}]})",
                "HighwayEvents.onStateResetStarted()"), unityMessages());
    }

    @Test
    public void conflictGoesToUnityAndItsAnswerToTheSyncModule() throws Exception {
        DralatecSync.registerUnityConflictResolver();
        raiseConflict();

        // The three states travel as JSON strings inside the message, hence the escaped quotes.
        assertEquals(Collections.singletonList("HighwayEvents.onConflict("
                + "{\"remoteState\":\"{\\\"level\\\":3}\",\"currentState\":\"{\\\"level\\\":4}\",\"stateDiff\":\"{\\\"level\\\":1}\"})"),
                unityMessages());
        // Index 2 picks ConflictResolveStrategy.values()[2], and the string is parsed into the
        // state the callback receives.
        DralatecSync.resolveConflict(2, "{\"level\":5}");
        assertEquals(Collections.singletonList(ConflictResolveStrategy.values()[2] + " {\"level\":5}"), resolved);
    }

    @Test
    public void emptyStateResolvesToNullAndWithoutAConflictNothingIsCalled() throws Exception {
        DralatecSync.registerUnityConflictResolver();
        raiseConflict();
        // An empty string reaches the callback as a null state. The second answer finds no pending
        // conflict, because the first used it up, so it calls nothing.
        DralatecSync.resolveConflict(0, "");
        DralatecSync.resolveConflict(1, "{}");

        assertEquals(Collections.singletonList(ConflictResolveStrategy.values()[0] + " null"), resolved);
    }

    @Test
    public void userInsightsAreTheCurrentOnesAsJson() {
        // Sets the field on the insights module's own object; the bridge writes it as payRank.
        com.dralatec.insights.DralatecInsights.getInstance().getUserInsights().PayRank = 3;

        assertEquals("{\"payRank\":3}", DralatecInsights.getUserInsights());
    }
}
