/*
 * Downloads one file on a background thread and passes it to the installer on the main thread.
 * doInBackground returns the file or null, and onPostExecute acts only on a non-null result.
 */
package com.weltetia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the application file at the given URL and, when it is whole, hands it to the system's
 * package installer. A cancelled or failed download starts nothing.
 */
public class SFAppUpdater extends AsyncTask<String, Void, File>
{
	/**
	 * Must be set before execute, since it supplies both the cache directory and the installer
	 * launch.
	 */
	public Context TheContext = null;

	@Override
	protected File doInBackground(String... params)
	{
		// Uses the same name on each run, so a new download overwrites the previous file.
		File file = new File(TheContext.getExternalCacheDir(), "update.apk");
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			// Any status but 200, such as 404, returns null, so nothing is installed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e("UnityWelteTia", "update download failed, response code=" + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[8192];
				int count;
				// Cancelling stops the copy; AsyncTask then calls onCancelled instead of
				// onPostExecute, so a partial file is never handed on.
				while ((count = in.read(buffer)) != -1 && !isCancelled())
					out.write(buffer, 0, count);
			}
			return file;
		}
		catch (Exception e)
		{
			Log.e("UnityWelteTia", "update download failed " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file)
	{
		if (file == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Lets startActivity work from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TheContext.startActivity(intent);
	}
}
