package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Replaces the GPS gateway that GIDGWThread (the track-upload service's sender) talks to, which
 * cannot be had. It listens on the loopback address, port from system property gidgw.port
 * (default 4088), reads the one report a connection carries, "imei,lat,lng,yyyy-MM-dd HH:mm:ss",
 * stores that position for the device with that IMEI in Backend's state, and answers "OK", or an
 * "ERROR ..." text for a report it cannot take.
 */
public class Gateway {

	private static ServerSocket server;

	/** Starts listening; a second call does nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("gidgw.port", 4088)));
		server = socket;
		Backend.daemons("gateway").newThread(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						Backend.daemons("gateway-client").newThread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						}).start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}).start();
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			server = null;
		}
	}

	private static void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			client.setSoTimeout(10000);
			try {
				int c;
				while ((c = in.read()) != -1 && c != '\n') {
					line.write(c);
					// GIDGWThread sends no line end and then waits for the answer, so a pause
					// once the report has begun ends it.
					client.setSoTimeout(300);
				}
			} catch (SocketTimeoutException e) {
				// end of the report
			}
			String answer = report(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
			OutputStream out = client.getOutputStream();
			out.write(answer.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static String report(String line) {
		String[] parts = line.split(",");
		if (parts.length != 4) {
			return "ERROR bad report";
		}
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(parts[1].trim());
			lng = Double.parseDouble(parts[2].trim());
		} catch (NumberFormatException e) {
			return "ERROR bad report";
		}
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return "ERROR bad report";
		}
		String imei = parts[0].trim();
		if (Backend.device(imei) == null) {
			return "ERROR unknown device";
		}
		if (!Backend.putPosition(imei, lat, lng, -1, parts[3].trim())) {
			return "ERROR bad report";
		}
		return "OK";
	}
}
