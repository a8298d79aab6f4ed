/*
 * Sends one text message to a gateway over a raw TCP socket on a background thread and logs what
 * comes back. send() stores the message and starts the thread, then run() hands it to
 * getGIDGWStatus together with IP and PORT. That method writes the text, does a single read of up
 * to 500 chars, and closes every stream. It reports a failure as text in the response rather than
 * by throwing.
 */
package com.tordalia.app.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.CharBuffer;

public class GIDGWThread extends Thread {

	// The gateway's address; the system properties gidgw.ip and gidgw.port point it elsewhere.
	public static final String IP = System.getProperty("gidgw.ip", "203.0.113.1");
	public static final int PORT = Integer.getInteger("gidgw.port", 4088);

	BufferedReader in;
	BufferedWriter out;
	String mContent;

	/**
	 * mContent must be set before start() so run() sees it. A Thread can be started only once, so
	 * each instance sends one message.
	 */
	public void send(String content) {
		this.mContent = content;
		start();
	}

	@Override
	public void run() {
		getGIDGWStatus(mContent, IP, PORT);
		super.run();
	}

	private String getGIDGWStatus(String content, String ip, int port) {

		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		BufferedReader buffreader = null;
		PrintWriter pw = null;
		InputStreamReader inputStreamReader = null;
		String response;
		try {
			Log.d("test", "content:  " + content);
			socket = new Socket(InetAddress.getByName(ip), port);
			// The read below blocks for up to 60 s. A timeout becomes the error string built in
			// the catch.
			socket.setSoTimeout(1000 * 60);
			// Linger on with 0 s makes close() drop unsent data and reset the connection at once.
			socket.setSoLinger(true, 0);
			out = socket.getOutputStream();
			pw = new PrintWriter(out);
			in = socket.getInputStream();
			inputStreamReader = new InputStreamReader(in);
			buffreader = new BufferedReader(inputStreamReader);
			pw.write(content, 0, content.length());
			pw.flush();
			// One read takes at most 500 chars, so a longer or split reply is cut short. flip()
			// limits the view to what was read: 12 chars read gives position 12, and after flip,
			// limit 12, so toString() returns those 12.
			CharBuffer cb = CharBuffer.allocate(500);
			buffreader.read(cb);
			cb.flip();
			response = cb.toString();
			cb.clear();

		} catch (Exception e) {
			response = " Abnormal operation state:  " + e.toString();

		} finally {
			try {
				buffreader.close();
				inputStreamReader.close();
				in.close();
				pw.close();
				out.close();
				socket.close();
			} catch (Exception e) {
				response = " Abnormal operation state:  " + e.toString();
			}
		}
		
		Log.d("test", "response:  " + response);

		return response;
	}
}
