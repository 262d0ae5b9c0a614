/*
 * Callbacks that RedirectHistoryWebView makes when its redirect chain reaches a store URL with or
 * without a referrer, or times out.
 */
package com.weltetia.utils;

public interface RedirectHistoryWebViewListener {
    public void onMarketUrlLoaded(final String url);
    public void onMarketUrlWithoutReferrer(final String url);
    public void onMarketUrlError(final String url);
    public void onMarkAppDetails(String packageName, String referrer, String clickId);
}
