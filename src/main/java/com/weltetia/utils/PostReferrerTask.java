/*
 * Sends an "action" event pixel carrying the install referrer that ReferrerReceiver saved under
 * "InstallReferrer", along with the pid given at construction. The referrer is read from default
 * shared preferences in the background, URL-encoded and sent as the sid. Failures are only logged,
 * with no retry.
 */
package com.weltetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class PostReferrerTask extends AsyncTask<Void, Void, Void>{

    private Context _context;

    private int _pid;

	public PostReferrerTask(Context context, int pid) {
        _context = context;
        _pid = pid;
    }

	@Override
	protected Void doInBackground(Void... params) {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
        }

		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(_context);
        // When no referrer has been stored, the empty default encodes to an empty sid and the
        // pixel is still sent.
        String referrer = pref.getString("InstallReferrer", "");

        String encodedReferrer;
        try {
            // The stored value is raw, so encoding happens here; "a=b&c" becomes "a%3Db%26c".
            encodedReferrer = URLEncoder.encode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("UnityWelteTia", "minimobevent. failed to encode referrer");
            return null;
        }

        String path = "https://kpi-tracker.minimob.com/pixel.aspx?pid=" + _pid + "&sid=" + encodedReferrer +"&event=action";
        Log.d("UnityWelteTia", "sending minimobevent " + path );

        try {
            URL pixelUrl = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) pixelUrl.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.connect();

            // Reading the response code makes the POST complete before the connection is closed.
            Log.d("UnityWelteTia", "minimobevent task http post response code="  + conn.getResponseCode());
            conn.disconnect();
        }
        catch (Exception e) {
            Log.e("UnityWelteTia", "minimobevent. exception while posting " + e.toString() );
        }
		
		return null;

	}

}
