/*
 * Wires the launcher to the shared ApplicationContext: the action bar takes the theme's colour,
 * refresh swaps a ForumAccountFragment for the configured module into the content view, and each
 * creation checks AuthManager's session token.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumAccountFragment;

/**
 * The launcher. It shows the account screen of the settings' forum module, and the login screen
 * on top of it while the app has no session.
 */
public class MainActivity extends AppCompatActivity {
	private ApplicationContext context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot read, and
		// that stops the activity from starting.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.settings.theme.ActionBarBgColor)));
		// On recreation the fragment manager restores the current fragment, which a replace here
		// would throw away for a fresh load.
		if (savedInstanceState == null) {
			refresh();
		}
		// Checked on every creation, recreations included, so the login screen is started again
		// each time until a login sets the token.
		if (context.authManager.sessionToken == null) {
			Bundle config = new Bundle();
			config.putBoolean(AuthConfig.GOOGLE_ENABLED, true);
			startActivity(new Intent(this, AuthActivity.class).putExtras(config));
		}
	}

	/**
	 * Replaces the account screen with a new one, which loads its cards afresh.
	 */
	public void refresh() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", context.settings.forumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
