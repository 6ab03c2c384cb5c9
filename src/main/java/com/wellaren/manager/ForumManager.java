/*
 * Client for the forum server. getForumData keeps one ForumData per module id, loadForum fills in
 * its settings, and loadUser signs in with the credentials given to saveCredentials. loadUser
 * keeps the cookie and token that signOut later sends back. Credentials are held only in memory
 * here, and each URL is built from the shared Settings at call time.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumData;
import com.wellaren.util.ErrorLogger;
import com.wellaren.util.HttpJson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server at the settings' forumUrl, and keeps one ForumData per module.
 */
public final class ForumManager {
	public String cookie;
	public String token;

	private final ApplicationContext.Settings settings;
	private final Map<Long, ForumData> forums = new HashMap<Long, ForumData>();
	private String username;
	private String password;

	public ForumManager(ApplicationContext.Settings settings) {
		this.settings = settings;
	}

	/**
	 * Synchronized because background tasks and the UI thread both use the map. The first call for
	 * id 1 stores a new ForumData with moduleId 1, and every later call returns that same object.
	 */
	public synchronized ForumData getForumData(long moduleId) {
		ForumData forum = forums.get(moduleId);
		if (forum == null) {
			forum = new ForumData();
			forum.moduleId = moduleId;
			forums.put(moduleId, forum);
		}
		return forum;
	}

	public void loadForum(long moduleId) throws IOException {
		// The URL does not depend on moduleId; the id only picks the ForumData that receives the
		// settings.
		getForumData(moduleId).settings = HttpJson.read(HttpJson.send(settings.forumUrl + "/settings", null, null),
				ForumData.Settings.class);
	}

	public boolean hasCredentials() {
		return username != null && password != null;
	}

	public void saveCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Logs in with the saved credentials. Without credentials the user stays null; refused ones
	 * throw IOException.
	 */
	public void loadUser(long moduleId) throws IOException {
		if (!hasCredentials()) {
			return;
		}
		Map<String, String> body = new HashMap<String, String>();
		body.put("username", username);
		body.put("password", password);
		HttpURLConnection connection = HttpJson.send(settings.forumUrl + "/login", body, null);
		// A refused login throws here, before cookie, token or the user change, so a failed
		// attempt leaves the previous state as it was.
		LoginReply reply = HttpJson.read(connection, LoginReply.class);
		cookie = connection.getHeaderField("Set-Cookie");
		token = reply.token;
		getForumData(moduleId).user = reply.user;
	}

	/**
	 * Ends the session on the server and forgets the credentials. Returns whether the server
	 * agreed.
	 */
	public boolean signOut(long moduleId) {
		// Cleared before the request, so even a failed logout leaves hasCredentials false, and the
		// next loadUser returns without contacting the server.
		saveCredentials(null, null);
		try {
			return HttpJson.send(settings.forumUrl + "/logout", Collections.singletonMap("token", token), cookie)
					.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	static final class LoginReply {
		ForumData.User user;
		String token;
	}
}
