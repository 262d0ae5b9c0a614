/*
 * Unity activity with offer handling added. The static entry points cast Unity's current activity
 * to this class and call its instance methods. Offer URLs load in a RedirectHistoryWebView with a
 * bearer token, and its listener callbacks record the click id, stop loading, open the market link
 * and report to Unity's OfferManager. Package names to watch are kept in SharedPreferences as
 * counted string lists, and a monitor service is started for them. Each resume after the first
 * asks Unity to check installed offers. The class also posts notifications and starts or cancels
 * an app updater task.
 */
package com.weltetia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SFWelteTiaActivity extends UnityPlayerActivity  implements RedirectHistoryWebViewListener
{
	private Intent _serviceIntent = null;
	private RedirectHistoryWebView _redirectHistoryWebView = null;
	private SFAppUpdater _appUpdater = null;


	private boolean first = true;
	private String _clickId = "";

	public static String GetPrefsName() 
	{
		return "TheBaitPrefs";
	}
	
	public static void Initialize()
	{
	}
	public static boolean IsGooglePlayServicesInstalled() 
	{
		boolean retVal = false;
		
    	// The cast throws ClassCastException if Unity's current activity is not this class, and
    	// the same holds for every static entry point here.
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(((SFWelteTiaActivity)UnityPlayer.currentActivity).getApplicationContext());
    	if (resultCode == ConnectionResult.SUCCESS) 
    	{
            Log.d("UnityWelteTia", "google play services are available String");
            retVal = true;
        } 
    	else 
    	{
        	Log.e("UnityWelteTia", "Error connecting with Google Play services. Code: " + resultCode);
        }
    	return retVal;
	}
	
	public static void OpenOfferUrlStatic(String url, String token)
	{
		((SFWelteTiaActivity)UnityPlayer.currentActivity).OpenOfferUrl(url, token);
	}
	
	public static void MonitorPackageStatic(String packageName)
	{
		((SFWelteTiaActivity)UnityPlayer.currentActivity).MonitorPackage(packageName);
	}
	
	public static String GetPackageListStatic(String listName, boolean clear)
	{
		return ((SFWelteTiaActivity)UnityPlayer.currentActivity).GetPackageList(listName, clear);
	}
	
	public static void UpdateAppStatic(String url)
	{
		((SFWelteTiaActivity)UnityPlayer.currentActivity).UpdateApp(url);
	}

	public static void StopUpdateAppStatic()
	{
		((SFWelteTiaActivity)UnityPlayer.currentActivity).StopUpdateApp();
	}
	
	public static String GetReferrer()
	{
		// Reads the default preferences, not the TheBaitPrefs file that holds the package lists.
		// It returns an empty string when no Referrer is stored.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(((SFWelteTiaActivity)UnityPlayer.currentActivity).getApplicationContext());
		return sharedPreferences.getString("Referrer", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Stops the monitor service that MonitorPackage started, if one was started.
		if (_serviceIntent != null)
		{
			stopService(_serviceIntent);
			_serviceIntent = null;
		}
	}

	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// skip the check on the initial resume right after launch
		if (!first)
			UnityPlayer.UnitySendMessage("OfferManager", "CheckForInstalledOffers", "");
		first = false;
	}
	
	public void MonitorPackage(String packageName)
	{
		List<String> installedList = ReadStringList(getSharedPreferences(GetPrefsName(), Context.MODE_PRIVATE), "InstalledPackage");
		List<String> list = ReadStringList(getSharedPreferences(GetPrefsName(), Context.MODE_PRIVATE), "MonitoredPackage");
		// A name already monitored or already listed as installed is skipped, so repeat calls add
		// no duplicate.
		if (!list.contains(packageName) && !installedList.contains(packageName))
		{
			list.add(packageName);
			WriteStringList(getSharedPreferences(GetPrefsName(), Context.MODE_PRIVATE), "MonitoredPackage", list);
		}

		// The service is started once per activity instance, and later calls only update the
		// stored list.
		if (_serviceIntent == null)
		{
			_serviceIntent = new Intent(getBaseContext(), SFProcessMonitorService.class);
			
			_serviceIntent.putExtra("foreground", true);
			startService(_serviceIntent);
		}
	}
	
	public String GetPackageList(String listName, boolean clear)
	{		
		List<String> list = ReadStringList(getSharedPreferences(GetPrefsName(), Context.MODE_PRIVATE), listName);
		
		String retVal = "";
		// Joins the entries with semicolons, for example [a, b] gives "a;b" and an empty list
		// gives "".
		for (int i = 0; i < list.size(); ++i)
		{
			if (i > 0)
				retVal += ";";
			retVal += list.get(i);
		}
		
		if (clear)
		{
			// Clearing writes a count of zero. The old numbered keys stay, but ReadStringList no
			// longer reads past the count.
			list.clear();
			WriteStringList(getSharedPreferences(GetPrefsName(), Context.MODE_PRIVATE), listName, list);
		}
		
		return retVal;
	}	
	
	public void OpenOfferUrl(final String url, final String token)
	{	
		final Context context = this;
		
		final Map<String,String> headers = new HashMap<String,String>();
		// The token is sent as an Authorization: Bearer header on the initial load.
		headers.put("Authorization", "Bearer " + token);
		
		// Cleared so that a click id from an earlier offer is not reported for this one;
		// onMarkAppDetails sets it again.
		_clickId = "";
		if (_redirectHistoryWebView == null)
		{
			runOnUiThread(new Runnable() {
				public void run() 
				{
					// Checked again on the UI thread so that a second call queued before the first
					// runnable ran does not create another WebView.
					if (_redirectHistoryWebView == null)
						_redirectHistoryWebView = new RedirectHistoryWebView(context);
					_redirectHistoryWebView.loadUrl(url, headers);
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run() 
				{
					_redirectHistoryWebView.loadUrl(url, headers);
				}
			});			
		}
	}
	
	@Override
	public void onMarketUrlLoaded(final String marketUrl) 
	{
		// Unity is told the redirect finished before the market link is opened.
		NotifyMarketUrlCompleted(true);
		try 
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
		} 
		catch (ActivityNotFoundException anfe) 
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl.replace("market://", "https://play.google.com/store/apps/"))));
	    }
		
		_redirectHistoryWebView.StopWebViewLoading();
	}

	@Override
	public void onMarketUrlError(String url) 
	{
		// Both failure callbacks stop loading and send Unity the same UrlRedirectCompleted message
		// as success, carrying the current click id.
		_redirectHistoryWebView.StopWebViewLoading();
		
		NotifyMarketUrlCompleted(false);
	}

	@Override
	public void onMarketUrlWithoutReferrer(String url) 
	{
		_redirectHistoryWebView.StopWebViewLoading();
		
		NotifyMarketUrlCompleted(false);
	}

	
	@Override
	public void onMarkAppDetails(String packageName, String referrer, String clickId) 
	{
		// Kept until the next OpenOfferUrl clears it, and sent to Unity by
		// NotifyMarketUrlCompleted.
		_clickId = clickId;
	}

	
	static public void ShowNotification(Context context, String msg, boolean showToast, boolean showApp)
	{
		String APP_NAME = "The Bait";
		// The icon is looked up by name in a fixed package, and getIdentifier returns 0 when no
		// match is found.
		int notificationIcon = context.getResources().getIdentifier("@drawable/notification_icon", "drawable", "com.WelteTiaGames.TheBait");
		
		
		PendingIntent contentIntent = null;
		if (showApp)
		{
			// Without showApp the content intent stays null, so tapping the notification opens
			// nothing.
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SFWelteTiaActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		Notification.Builder notificationBuilder = new Notification.Builder(context)
			.setSmallIcon(notificationIcon)
            .setContentTitle(APP_NAME)
            .setContentText(msg)
            .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH)
            .setVibrate(new long[] { 1000, 1000, 1000})
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setAutoCancel(true);
 
		Notification notification = notificationBuilder.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A fixed id of 0 means each notification from this method replaces the one before it.
		int id = 0;
		notificationManager.notify(id, notification);
		if (showToast)
			Toast.makeText(context, APP_NAME + "\r\n" + msg, Toast.LENGTH_LONG).show();
	}
	
	
	private void NotifyMarketUrlCompleted(boolean success)
	{
		// A null click id is sent as an empty string.
		UnityPlayer.UnitySendMessage("OfferManager", "UrlRedirectCompleted", _clickId == null ? "" : _clickId);
	}
	
	public void UpdateApp(String url)
	{
		// Each call starts a new task and overwrites the reference, so StopUpdateApp can cancel
		// only the newest task.
		_appUpdater = new SFAppUpdater();
		_appUpdater.TheContext = this;
		_appUpdater.execute(url);
	}
	
	public void StopUpdateApp()
	{
		if (_appUpdater != null)
		{
			// Passing true also allows the running work to be interrupted.
			_appUpdater.cancel(true);
			_appUpdater = null;
		}
	}
	
	
	/**
	 * Stores a list as a count plus one string per index. For example, key MonitoredPackage with
	 * [a, b] writes MonitoredPackageCount=2, MonitoredPackage0=a and MonitoredPackage1=b, and
	 * commit writes them synchronously.
	 */
	static public void WriteStringList(SharedPreferences prefs, String key, List<String> outList)
	{
		SharedPreferences.Editor editor = prefs.edit();
	 	editor.putInt(key + "Count", outList.size());
 		for (int i = 0; i < outList.size(); i++)
 			editor.putString(key + i, outList.get(i));
 		editor.commit();
	}

	/**
	 * Reads the layout that WriteStringList writes. A missing count gives an empty list, and a
	 * missing entry becomes an empty string.
	 */
	static public List<String> ReadStringList(SharedPreferences prefs, String key)
	{
		List<String> outList = new ArrayList<String>();
		int count = prefs.getInt(key + "Count", 0);

		for (int i = 0; i < count; i++)
			outList.add(prefs.getString(key + i, ""));

		return outList;
	}
}
