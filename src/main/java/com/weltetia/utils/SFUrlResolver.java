/*
 * Singleton that follows a URL to where it ends up by loading it in a hidden WebView and recording
 * the URL of each page that finishes loading. ResolveURL sets the stored URL to its input and
 * queues the load on the UI thread. The WebViewClient then overwrites that value as pages finish,
 * and GetURL returns whatever was stored last, so callers poll it. CleanUp destroys the WebView on
 * the UI thread.
 */
package com.weltetia.utils;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class SFUrlResolver 
{
	private static SFUrlResolver _resolver = null;
	
	private WebView _webView = null;
	private String _lastKnownUrl = "";

	public static SFUrlResolver GetInstance()
	{
		if (_resolver == null)
			_resolver = new SFUrlResolver();
		return _resolver;
	}
	
	private WebViewClient _webViewClient = new WebViewClient()
	{
		@Override
        public void onPageFinished(WebView view, final String url)
		{
			Log.d("UnityWelteTia", "OnPageFinished url=" + url);
			// Each finished page replaces the stored value, so the last page to finish is what
			// GetURL returns.
			_lastKnownUrl = url;    
        }
	};
	
		
	
	/**
	 * Every call creates a new hidden WebView on the UI thread, in place of the one before.
	 */
	public void ResolveURL(final String url)
	{
		// Set before the load is queued, so GetURL returns the input until a page finishes.
		_lastKnownUrl = url;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	if (_webView != null)
		    		_webView.destroy();
		    	_webView = new WebView(UnityPlayer.currentActivity);
		    	_webView.setWebViewClient(_webViewClient);
		    	_webView.setVisibility(View.GONE);
		    	_webView.loadUrl(url);
		    	
				Log.d("UnityWelteTia", "openning webview url=" + url);
		    }
		});
		
		
	}
	public void CleanUp()
	{
		if (_webView != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
			    public void run()
			    {				
					// Checked again because this runs later on the UI thread.
					if (_webView != null)
						_webView.destroy();
					_webView = null;
			    }
			});
		}
	}
	public  String GetURL()
	{
		return _lastKnownUrl;		
	}
}
