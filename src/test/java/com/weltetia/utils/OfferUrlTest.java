/*
 * Checks the offer flow of SFWelteTiaActivity. The offer page loads with the token as a bearer
 * header. A click id seen in a redirect is reported to Unity once a store URL is reached. The
 * store link opens in a store app or else in a browser, and with no store URL the flow completes
 * after twenty seconds. Each test starts from an opened offer whose first page has started.
 */
package com.weltetia.utils;

import static com.weltetia.utils.TestSupport.launch;
import static com.weltetia.utils.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The browser engine does not run here: the tests drive the offer view's client as its pages redirect. */
@RunWith(RobolectricTestRunner.class)
public class OfferUrlTest {

    private SFWelteTiaActivity activity;
    private RedirectHistoryWebView view;
    private WebViewClient client;

    @Before
    public void openOffer() {
        // Opens the offer and idles the main looper so any work the call posted there has run
        // before the view is read from its private field.
        activity = launch().get();
        SFWelteTiaActivity.OpenOfferUrlStatic("https://offers.example/o/1", "T0K");
        shadowOf(Looper.getMainLooper()).idle();
        view = ReflectionHelpers.getField(activity, "_redirectHistoryWebView");
        client = shadowOf(view).getWebViewClient();
        // Reports the offer page as started, as the browser engine would, before any redirect is
        // driven.
        client.onPageStarted(view, "https://offers.example/o/1", null);
    }

    @Test
    public void loadsWithBearerAndOpensTheStoreWithTheClickId() {
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://offers.example/o/1", shadow.getLastLoadedUrl());
        assertEquals("Bearer T0K", shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        // The tracker URL carries clickid=C42, which is kept and sent with the completion once the
        // store URL arrives.
        client.shouldOverrideUrlLoading(view, "https://track.example/r?clickid=C42&x=1");
        client.shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=com.game&referrer=ref1");

        assertEquals(Collections.singletonList("OfferManager.UrlRedirectCompleted(C42)"), unityMessages());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.game&referrer=ref1", market.getDataString());
    }

    @Test
    public void storeUrlWithoutReferrerCompletesWithoutOpeningTheStore() {
        client.shouldOverrideUrlLoading(view, "https://track.example/r?clickid=C42");
        client.shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=com.game");

        // Without a referrer, the completion carries no click id even though C42 was seen, and
        // nothing is started.
        assertEquals(Collections.singletonList("OfferManager.UrlRedirectCompleted()"), unityMessages());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeUrlWithoutTheAppsPathCompletes() {
        client.shouldOverrideUrlLoading(view, "https://play.google.com/store/search?q=game");

        assertEquals(Collections.singletonList("OfferManager.UrlRedirectCompleted()"), unityMessages());
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensInTheBrowser() {
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.game&referrer=ref1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);

        client.shouldOverrideUrlLoading(view, page.getDataString());

        assertEquals(page.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noStoreUrlWithinTwentySecondsCompletes() {
        // Nothing is sent at 19 seconds and completion arrives by 21, so the limit lies between
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(Collections.emptyList(), unityMessages());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("OfferManager.UrlRedirectCompleted()"), unityMessages());
    }
}
