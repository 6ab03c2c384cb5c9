/*
 * Sends and reads JSON through one shared Gson. send opens the connection and writes any body.
 * read then parses the response from the connection that send returned.
 */
package com.wellaren.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP for the forum server and the app's backend.
 */
public final class HttpJson {
	private static final Gson GSON = new Gson();

	/**
	 * Sends body as JSON (a GET when body is null), with the cookie when there is one.
	 */
	public static HttpURLConnection send(String url, Object body, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Headers must be set before the output stream is opened, because opening it connects and
		// fixes the request headers.
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			// Turning on output makes HttpURLConnection send a POST instead of its default GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(GSON.toJson(body).getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	/**
	 * Reads the answer as type. An error status throws IOException.
	 */
	public static <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
		Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		try {
			return GSON.fromJson(reader, type);
		} finally {
			// Closed in finally, so the stream is released even when Gson fails on a malformed
			// body.
			reader.close();
		}
	}
}
