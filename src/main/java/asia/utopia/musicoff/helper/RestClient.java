/*
 * Fetches a URL's body as a UTF-8 string with ten-second connect and read timeouts, logging any
 * failure and returning null for it.
 */
package asia.utopia.musicoff.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import asia.utopia.musicoff.MODebug;

public class RestClient {
	/**
	 * The body of a GET of url, or null when it fails, so that a caller's loop goes on.
	 */
	public static String connect(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 yields null without reading the body; the finally block
			// still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4 KB chunks until read returns -1 at end of stream; decoding only once at the
			// end keeps a multi-byte character that is split across chunks whole.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			MODebug.error("RestClient : " + url + " : " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
