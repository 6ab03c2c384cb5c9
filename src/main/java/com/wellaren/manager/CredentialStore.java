/*
 * Persists forum credentials in the private SharedPreferences file forum_credentials, keyed by the
 * module's id. Each setter does its own apply, so username and password are written separately and
 * asynchronously.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumData;

/**
 * One stored username and password per forum module. Setting null removes the value.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumData forum) {
		// For module 1 the key is username_1; an absent key gives null.
		return preferences.getString("username_" + forum.moduleId, null);
	}

	public String getPassword(ForumData forum) {
		return preferences.getString("password_" + forum.moduleId, null);
	}

	public void setUsername(ForumData forum, String username) {
		preferences.edit().putString("username_" + forum.moduleId, username).apply();
	}

	public void setPassword(ForumData forum, String password) {
		preferences.edit().putString("password_" + forum.moduleId, password).apply();
	}
}
