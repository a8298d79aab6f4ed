/*
 * Turns an HTTP reply into text for HttpClient's execute call. It rejects error statuses, picks
 * the charset, unwraps a compressed body and reads the stream to its end.
 */
package com.tordalia.app.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Returns the reply body as text, unpacking a gzip or deflate body. A status of 300 or above
 * throws HttpResponseException, as BasicResponseHandler does.
 */
public class GzipResponse implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300) {
			throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		// The charset comes from the Content-Type header; without one, the bytes are read as
		// UTF-8.
		String charset = EntityUtils.getContentCharSet(entity);
		if (charset == null) {
			charset = "UTF-8";
		}
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (encoding != null) {
			String value = encoding.getValue().toLowerCase();
			// A substring test, so "x-gzip" also matches. gzip is tested before deflate, and any
			// other coding is read as it is.
			if (value.contains("gzip")) {
				in = new GZIPInputStream(in);
			} else if (value.contains("deflate")) {
				in = new InflaterInputStream(in);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			// Closes the outermost stream, which also closes the wrapped entity stream.
			in.close();
		}
	}
}
