/*
 * Captures device, network-country and network-operator identifiers plus the package name at
 * construction, then on execute sends one POST pixel with no body that carries them and the
 * referrer. The constructor runs on the caller's thread. doInBackground builds the URL and picks
 * the endpoint and pid from the package name. It only logs the response code or any failure.
 */
package com.weltetia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends pixel to server upon installation
 *
 */
public class PostInstallationPixelTask extends AsyncTask<Void, Void, Void>{
	
	private String referrer;
	private String deviceId;
    private String pid = "287";
	private String countryId;
	private String carrierId;
	private String packageName;
    
    public PostInstallationPixelTask(Context context, String referrer){

        // load device ID
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try{
            // Any exception from the telephony calls, including one from a null service, is
            // swallowed and leaves the remaining fields null, which skips the send below.
            deviceId = tm.getDeviceId();
            countryId = tm.getNetworkCountryIso();
            carrierId = tm.getNetworkOperator();
        }
        catch(Exception e){
        }
        
        this.referrer = referrer;
        packageName = context.getPackageName();
        Log.d("UnityWelteTia", "Post installation pixel task package name="+context.getPackageName());
    }

	@Override
	protected Void doInBackground(Void... params) {

        //-- if no device ID, do not send the pixel.
        if ( deviceId != null ){

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            Log.d("UnityWelteTia", "sending");
            
            // Null country or carrier values are not dropped; string concatenation writes them
            // into the URL as the text "null".
            if ( countryId != null ){
            	countryId = countryId.toUpperCase();
            }
            
            if ( carrierId != null ){
            	carrierId = carrierId.toUpperCase();
            }
            
            // The referrer arrives already URL-encoded from the caller, while the other values are
            // inserted as they are, with device and country joined by an asterisk in tid.
            String path = "https://tracking.lp.badabee.com/pixel.aspx?pid=" + this.pid + "&tid=" + deviceId + "*" + countryId + "&carid=" + carrierId + "&sid=" + referrer;

			// Package names containing "weltetia.goo" in any letter case replace both the pid and
			// the endpoint. The change to the pid field affects only this run, since an AsyncTask
			// executes once.
			if ( packageName.toLowerCase().contains("weltetia.goo") ){
				pid = "441";
				path = "https://kpi-tracker.minimob.com/pixel.aspx?pid=" + pid + "&tid=" + deviceId + "*" + countryId + "&carid=" + carrierId + "&sid=" + referrer;
			}

            Log.d("UnityWelteTia", "sending installation post " + path );

            try {
                URL pixelUrl = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) pixelUrl.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.connect();

                // getResponseCode waits for the server's reply, so the request has completed
                // before disconnect; the 10 s read and 15 s connect timeouts bound that wait.
                Log.d("UnityWelteTia", "post isntallation task http post response code="  + conn.getResponseCode());
                conn.disconnect();
            }
            catch (Exception e) {
                Log.e("UnityWelteTia", "post installation task . exception while posting " + e.toString() );
            }
        }

		return null;
	}
	

}
