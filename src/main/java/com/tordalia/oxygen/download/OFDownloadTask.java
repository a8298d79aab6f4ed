/*
 * Fetches one URL over HttpURLConnection on a background thread and streams the body into a file.
 * It prefers app-specific external storage and falls back to internal files. doInBackground
 * returns the path or null, and onPostExecute hands only a non-null path to the listener, so the
 * caller learns of a failure only from a log line.
 */
package com.tordalia.oxygen.download;

import android.content.Context;
import android.os.AsyncTask;

import com.tordalia.oxygen.util.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) into the file named params[1] in the app's files directory and
 * reports the file's path to the listener.
 */
public class OFDownloadTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "OFDownloadTask";
	private Context mContext;
	private OFDownloadListener mListener;

	public OFDownloadTask(Context context) {
		// Only the application context is kept, so the task, which may outlive a screen, holds no
		// activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * May be called after execute: the listener is read only when the download has ended.
	 */
	public void setDownloadListener(OFDownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// params[1] is a name under dir, and FileOutputStream truncates an existing file of that
		// name.
		File file = new File(dir, params[1]);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// 10 s to connect and 30 s between reads; a timeout is an IOException and ends in the
			// null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, such as 206 or 404, gives null before the file is opened,
			// so an earlier file of that name is left untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.w(TAG, "download " + params[0] + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// out is closed first so the written bytes reach the file; the finally block also
				// closes both streams when a read or write throws.
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logs.w(TAG, "download " + params[0] + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null && mListener != null) {
			mListener.onDownSucess(path);
		}
	}
}
