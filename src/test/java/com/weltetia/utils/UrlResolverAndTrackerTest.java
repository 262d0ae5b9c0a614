/*
 * Robolectric tests drive SFUrlResolver and SFTrackerAPI the way Unity calls them, each after
 * launch() has started the activity. The resolver is checked through its WebView's shadow, with
 * the page-finished callback called by hand. The tracker is checked through the "tracker" log of
 * the stubbed SDK and the "Unity" log read by unityMessages.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverAndTrackerTest {

    @Test
    public void resolverGivesTheRequestedUrlUntilAPageFinishes() throws Exception {
        launch();
        SFUrlResolver resolver = SFUrlResolver.GetInstance();
        resolver.ResolveURL("http://short.example/x");
        // _webView is read by reflection, so renaming that field breaks this test.
        WebView view = ReflectionHelpers.getField(resolver, "_webView");
        assertEquals("http://short.example/x", shadowOf(view).getLastLoadedUrl());
        assertEquals("http://short.example/x", resolver.GetURL());

        // The client's callback is called directly with a URL different from the requested one,
        // which stands in for a redirect that ends on another page.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://final.example/page");
        assertEquals("https://final.example/page", resolver.GetURL());

        // Unity calls from its own thread, so both clean-ups are posted before the UI thread runs.
        Thread unity = new Thread(() -> { resolver.CleanUp(); resolver.CleanUp(); });
        unity.start();
        unity.join();
        // idle runs both posted clean-ups in order. Because an exception from a posted task
        // surfaces here, the test passes only if the second clean-up, run after the first, throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void trackerGetsTheReportsAndThePurchaseAnswerReachesUnity() {
        launch();
        SFTrackerAPI.InitTracker();
        SFTrackerAPI.ReportFirstLevelComplete();
        SFTrackerAPI.ReportPurchase("order", "signature", "Shop", "OnPurchase");
        // This lets any work the calls posted to the main thread finish before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects index 1 because exactly one "tracker" entry comes before this one,
        // logged during InitTracker.
        assertEquals("first level completed", ShadowLog.getLogsForTag("tracker").get(1).msg);
        // 0 is TrackerEngine.UNPAID, which the stub answers for every purchase, so this checks
        // that the answer reaches the object and method that were passed in.
        assertEquals(Collections.singletonList("Shop.OnPurchase(0)"), unityMessages());
    }
}
