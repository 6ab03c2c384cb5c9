/*
 * Builds the app-wide state once per process. onCreate parses settings.json with Gson into
 * Settings, then creates the managers, which all keep that same Settings object. Screens reach
 * them by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.wellaren.manager.AuthManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application object. It reads the settings from assets/settings.json and holds the managers
 * that the screens share.
 */
public final class ApplicationContext extends Application {
	public Settings settings;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public AuthManager authManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Gson matches JSON keys to these field names exactly, such as forumModuleId or
			// theme.ActionBarBgColor.
			Reader reader = new InputStreamReader(getAssets().open("settings.json"), "UTF-8");
			settings = new Gson().fromJson(reader, Settings.class);
			reader.close();
		}
		catch (IOException ex) {
			throw new IllegalStateException("assets/settings.json cannot be read", ex);
		}
		// Created after settings so none of them is handed null; because they keep the object,
		// later edits to its URLs reach every request.
		forumManager = new ForumManager(settings);
		credentialStore = new CredentialStore(this);
		authManager = new AuthManager(settings);
	}

	/**
	 * The screens start activities through this context, outside any task, so each starts in a
	 * new one.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static final class Settings {
		public Theme theme;
		public long forumModuleId;
		public String forumUrl;
		public String backendUrl;
	}

	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
