/*
 * Static HTTP helpers that build a fresh client per call, run one POST or GET, and always shut the
 * client down afterwards. Both return a two-slot array: slot 0 holds "0" on success or the simple
 * name of the exception caught, and slot 1 holds the response body. Slot 1 stays null when the
 * call fails. POST calls share one static cookie store, so cookies set by the server on an earlier
 * POST are sent on later ones. GET calls use no shared cookies.
 */
package com.tordalia.app.net;

import com.tordalia.oxygen.util.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OFHttpWork {
	/**
	 * The first POST that finds this store empty replaces it with that client's own store. Every
	 * later POST attaches it while it holds cookies.
	 */
	public static BasicCookieStore cookieStore = new BasicCookieStore();
	public static final String Tag = "OFHttpWork";

	public static String[] postResponse(String url, String json) {
		long time1 = System.currentTimeMillis();
		String[] result = new String[2];
		HttpParams model = new BasicHttpParams();
		// Connect timeout is 10 s and read timeout is 30 s. getResponse uses 10 s for both.
		HttpConnectionParams.setConnectionTimeout(model, 10000);
		HttpConnectionParams.setSoTimeout(model, 30000);
		HttpClient client = new DefaultHttpClient(model);
		HttpPost post = new HttpPost(url);
		post.addHeader("Accept-Encoding", "gzip, deflate");
		post.addHeader("Content-Type", "application/x-www-form-urlencoded");
		StringEntity str;
		try {
			str = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Returns early before any client call, with slot 1 left null.
			result[0] = "UnsupportedEncodingException";
			return result;
		}
		post.setEntity(str);

		try {
			// Attaches the store only when it is non-empty. Otherwise the client keeps its own
			// fresh store, and the check below captures it.
			if (!cookieStore.getCookies().isEmpty()) {
				((DefaultHttpClient) client).setCookieStore(cookieStore);
			}
			ResponseHandler<String> responseHandler = new GzipResponse();
			result[1] = client.execute(post, responseHandler);
			// Set only after execute() returns, so any exception leaves slot 0 to the catch
			// blocks.
			result[0] = "0";

			// Trace: on the first POST the store is empty, the server sets a session cookie, and
			// this line keeps the client's store holding it. The next POST sees a non-empty store
			// and attaches it. If no cookie arrived, the store stays empty and the next call
			// repeats the capture.
			if (cookieStore.getCookies().isEmpty()) {
				cookieStore = (BasicCookieStore) ((DefaultHttpClient) client).getCookieStore();
			}
			long time2 = System.currentTimeMillis();
			Logs.w(Tag, "network time=" + (time2 - time1) + "ms");
		} catch (ClientProtocolException e) {
			result[0] = "ClientProtocolException";
			Logs.d(Tag, "result=" + result[0] + " " + e);
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				result[0] = "ConnectException";
			} else if (e instanceof ConnectTimeoutException) {
				result[0] = "ConnectTimeoutException";
			} else if (e instanceof SocketTimeoutException) {
				result[0] = "SocketTimeoutException";
			} else if (e instanceof UnknownHostException) {
				result[0] = "UnknownHostException";
			} else {
				result[0] = "OtherIOException";
			}
			Logs.d(Tag, "result=" + result[0] + " " + e);

		} catch (Exception e) {
			e.printStackTrace();
			result[0] = "OtherException";
			Logs.d(Tag, "result=" + result[0] + " " + e);
		} finally {
			// Aborting and shutting down each time means no connection is reused. Every call pays
			// for a new connect.
			post.abort();
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String[] getResponse(String url) {
		String[] result = new String[2];
		HttpParams model = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(model, 10000);
		HttpConnectionParams.setSoTimeout(model, 10000);
		HttpClient client = new DefaultHttpClient(model);
		HttpGet get = new HttpGet(url);
		BasicResponseHandler backinfo = new BasicResponseHandler();
		try {
			result[1] = client.execute(get, backinfo);
			result[0] = "0";

			Logs.w(Tag, "get result=" + result[1]);
		} catch (ClientProtocolException e) {
			result[0] = "ClientProtocolException";
			Logs.d(Tag, "result=" + result[0] + " " + e);
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				result[0] = "ConnectException";
			} else if (e instanceof ConnectTimeoutException) {
				result[0] = "ConnectTimeoutException";
			} else if (e instanceof SocketTimeoutException) {
				result[0] = "SocketTimeoutException";
			} else if (e instanceof UnknownHostException) {
				result[0] = "UnknownHostException";
			} else {
				// getResponse has no catch for other exceptions, so a runtime exception reaches
				// the caller instead of a status string.
				result[0] = "OtherIOException";
			}
		} finally {
			get.abort();
			client.getConnectionManager().shutdown();
		}
		return result;
	}

}
