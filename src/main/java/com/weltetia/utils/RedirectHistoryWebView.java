package com.weltetia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/***
 * RedirectHistoryWebView is a hidden WebView that follows redirects
 *  and reports the Play Store URL it ends at to its listener.
 *  @see WebView
 *
 */
public class RedirectHistoryWebView extends WebView {

    private static final String TAG = "OfferWallWebView";
    private Context context;
    private AddWallWebClient webClient;
    private RedirectHistoryWebViewListener mRedirectHistoryWebViewListener;
    /**
     * Holds the first clickid found in the current redirect chain; an empty value means none has
     * been found yet.
     */
    private String ClickID;

    private int mRedirectedCount = 0;

    public RedirectHistoryWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RedirectHistoryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RedirectHistoryWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Any exception while stopping is ignored, so this can be called even when no load is active.
     */
    public void StopWebViewLoading(){
        try{
            stopLoading();
            clearHistory();
            webClient.StopTimer();
        }
        catch(Exception e){
        }
    }

    public void init(Context context) {
        this.context = context;
        webClient = new AddWallWebClient();
        setWebViewClient(webClient);
        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        setVisibility(View.GONE);

        // The cast throws ClassCastException if the Context does not implement
        // RedirectHistoryWebViewListener, so the view cannot be built from any other Context.
        mRedirectHistoryWebViewListener = (RedirectHistoryWebViewListener) context;

    }


    @Override
    public void loadUrl(String url,Map<String, String> extraHeaders){
        // Only this two-argument overload clears the previous clickid before a new chain starts.
        ClickID = "";
        super.loadUrl(url, extraHeaders);
    }

    private class AddWallWebClient extends WebViewClient {

        private CountDownTimer redirectionWait;

        public AddWallWebClient() {
            super();
        }

        public void CheckForClickId(String url){
            // Once a clickid is captured, later URLs in the same chain cannot replace it.
            if ( ClickID == null || ClickID.length() <= 0 ) {
                try {
                    if (url.contains("clickid")) {
                        Uri uri = Uri.parse(url);
                        ClickID = uri.getQueryParameter("clickid");
                    }
                }
                catch(Exception e){
                }
            }
        }

        public void StopTimer(){
            if ( redirectionWait != null ){
                try {
                    redirectionWait.cancel();
                    redirectionWait = null;
                }
                catch(Exception e){
                }
            }
            // Resetting the count here ties it to one wait period rather than to the view's
            // lifetime.
            mRedirectedCount = 0;
        }

        public boolean checkPlaystore(String url) {
            return url.startsWith("http://play.google.com/store")
                    || url.startsWith("https://play.google.com/store")
                    || url.startsWith("market://");
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            
            mRedirectedCount += 1;
            Log.i("mRedirectCounter:", " " + mRedirectedCount);

            CheckForClickId(url);

            // Returning true below keeps the WebView from opening the store URL itself; other URLs
            // return false and load normally.
            if(checkPlaystore(url)) {
                StopTimer();
                view.stopLoading();
                view.clearHistory();
                Uri uri;
                if ((url.startsWith("http:") || url.startsWith("https:")) && url.contains("apps/")) {
                    url = "market://" + url.split("apps/")[1];
                }

                if (url.contains("referrer")) {
                    try {
                        uri = Uri.parse(url);
                        String id = uri.getQueryParameter("id");
                        String referrer = uri.getQueryParameter("referrer");
                        // If parsing throws, onMarkAppDetails is skipped but onMarketUrlLoaded
                        // still runs, and ClickID is cleared only after a successful report.
                        mRedirectHistoryWebViewListener.onMarkAppDetails(id, referrer, ClickID);
                        ClickID = "";
                    } catch (Exception x) {
                        x.printStackTrace();
                    }

                    mRedirectHistoryWebViewListener.onMarketUrlLoaded(url);
                } else {
                    mRedirectHistoryWebViewListener.onMarketUrlWithoutReferrer(url);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Only the first page start of a chain arms the timer. After it fires it stays
            // non-null, so no new timeout starts until StopTimer runs.
            if ( redirectionWait == null ) {
                redirectionWait = new CountDownTimer(20000, 5000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // The reported URL is the one whose page start armed the timer, not the
                        // last page reached.
                        mRedirectHistoryWebViewListener.onMarketUrlError(url);
                    }
                }.start();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
