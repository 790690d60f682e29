/*
 * Every GET goes through get, which may swap the host, requires HTTP 200 and reads the whole body
 * into memory. doGet decodes the body as UTF-8 text and doGetBitmap as an image. jsonParser does
 * no I/O.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs for the flight data. The code's server addresses stay as written; the setting
 * stub.server (a system property such as http://127.0.0.1:8090) points them at another server.
 */
public class HttpUtils {

	public static final String SERVER_SETTING = "stub.server";

	private static final int TIMEOUT_MS = 15000;

	public static String doGet(String url) throws IOException {
		return new String(get(url), "UTF-8");
	}

	public static Bitmap doGetBitmap(String url) throws IOException {
		byte[] data = get(url);
		// BitmapFactory returns null when the bytes are not an image it can decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The words of a dictation result, {"ws":[{"cw":[{"w":"word"}]}]}, joined; "" when there are
	 * none.
	 */
	public static String jsonParser(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).optJSONArray("ws");
			// Only the first choice of each word is taken: two words whose cw lists start with he
			// and llo give hello.
			for (int i = 0; words != null && i < words.length(); i++) {
				JSONArray choices = words.getJSONObject(i).optJSONArray("cw");
				if (choices != null && choices.length() > 0) {
					text.append(choices.getJSONObject(0).optString("w"));
				}
			}
		} catch (JSONException e) {
			// Bad JSON gives an empty string and drops any words already joined.
			return "";
		}
		return text.toString();
	}

	private static byte[] get(String url) throws IOException {
		String server = System.getProperty(SERVER_SETTING);
		if (server != null && !server.isEmpty()) {
			// Replaces the scheme, host and port, up to the first slash after them, with the
			// setting, and keeps the path and query.
			url = url.replaceFirst("^https?://[^/]+", server);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200, 204 included, becomes an IOException. The disconnect in
			// finally runs on that path too.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
