/*
 * Static bridge that Unity calls to pass tracking events to the tracker library: setup, a
 * first-level-complete event, and a purchase check whose integer result is sent back to a Unity
 * object named by the caller.
 */
package com.weltetia.utils;

import android.util.Log;

import app.mobile.tracker.listeners.PurchaseResultCallback;
import app.mobile.tracker.utils.TrackerEngine;
import app.mobile.tracker.utils.TrackerUtils;

import com.unity3d.player.UnityPlayer;

public class SFTrackerAPI
{
	public static void InitTracker()
	{
		TrackerUtils.init(UnityPlayer.currentActivity);
	}
	
	public static void ReportFirstLevelComplete()
	{
		// The engine call is posted to the UI thread of Unity's current activity, so this method
		// returns before the event is sent.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	TrackerEngine.getInstance(UnityPlayer.currentActivity).sendFirstLevelCompleted();
		    }
		});
	}
	
	public static void ReportPurchase(String data, String signature, final String unityObjectName, final String unityMethodName)
	{
		PurchaseResultCallback callback = new PurchaseResultCallback()
		{  	
			public void onPurchaseResult(int result)
			{
				Log.d("tracker", "purchase got result= " + result);
				// The integer result reaches Unity as its decimal string, for example 1 becomes
				// "1".
				UnityPlayer.UnitySendMessage(unityObjectName, unityMethodName, "" + result);
	       	}
		};
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	TrackerEngine.getInstance(UnityPlayer.currentActivity).sendPurchaseRequest(callback, data, signature);
		    }
		});
	}
}
