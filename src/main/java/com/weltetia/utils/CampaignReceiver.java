/*
 * Reads the referrer extra from a broadcast, splits it on asterisks into a type and an sid, and
 * URL-encodes the sid. Only the first broadcast ever handled acts on it, guarded by the
 * "firstTime" entry in default preferences. An action referrer starts a PostInstallationPixelTask
 * with the encoded sid, while a campaign referrer is only stored under "Referrer". Later
 * broadcasts are just logged.
 */
package com.weltetia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CampaignReceiver extends BroadcastReceiver {

	final static String TAG = CampaignReceiver.class.getSimpleName();

	@Override
	/**
	 * Hook on the broadcast events and retrieve the referral information
	 */
	public void onReceive(Context context, Intent intent) {
		

		// get the referrer
		String referrer = intent.getStringExtra("referrer");
		if ( referrer == null || referrer.length() == 0 ){
			// no referrer
			Log.e("UnityWelteTia", "referrer is null");
			return;
		}
		
		// action=1, campaign=2
		String[] fields = referrer.split("\\*");
		// An input made only of asterisks, such as "***", splits to an empty array because
		// trailing empty strings are dropped.
		if ( fields == null || fields.length == 0 ){
			return;
		}
		
		// parse the referrer by its type:
		// a referrer whose first field is "ac" is a campaign, any other is an action.
		// the sid is the only field, or else the second one.
		String sid = "";
		int actionType = 1;
		if ( fields.length == 1 ){
			// we have an action installation
			actionType = 1;
			sid = fields[0];
		}
		else if ( fields.length >= 2 ){
			// we have a campaign installation
			if ( fields[0].equals("ac") ){
				actionType = 2;
			}
			// Fields past the second are ignored, and "*123" has an empty first field, so it stays
			// type 1 with sid "123".
			sid = fields[1];
			
		}

		String encodedReferrer = "";
		try {
			encodedReferrer = URLEncoder.encode(sid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("UnityWelteTia", "failed to encode referrer");
			e.printStackTrace();
			return;
		}			


		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFirstTime = pref.getBoolean("firstTime", true);
		if ( isFirstTime ){
			Editor editor = pref.edit();
			// The flag is committed before any pixel is sent, so a send that fails is not retried
			// on a later broadcast.
			editor.putBoolean("firstTime", false);
			editor.commit();

			if ( actionType == 1 ){
				// this is action campaign, we should send pixel.
				PostInstallationPixelTask postTask = new PostInstallationPixelTask(context, encodedReferrer);
				postTask.execute();
			}
			else if ( actionType == 2 ){
				// this is a campaign - we do not send a pixel but store the referrer for later use
				Editor prefEditor = pref.edit();
				prefEditor.putString("Referrer", encodedReferrer);
				prefEditor.commit();
			}
		}

		Log.d("UnityWelteTia", "installation received actionType="+actionType+" referrer="+sid );
	}

}
