/*
 * Runs the auth flow inside the auth_fragment container. The login fragment is added once, signup
 * replaces it on the back stack, and the help screen's success pops that stack. Every activity
 * result goes out as an AuthResultEvent on the default EventBus. The hosted fragments call back
 * through the listener interfaces this class implements.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.wellaren.model.AuthResultEvent;
import com.wellaren.ui.auth.AuthLoginFragment;
import com.wellaren.ui.auth.AuthLoginHelpFragment;
import com.wellaren.ui.auth.AuthSignupFragment;
import com.gapps.explorer.manhar.R;

import de.greenrobot.event.EventBus;

/**
 * Hosts the auth screens. It starts with the login screen, configured by the intent's extras.
 */
public class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
		AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthLoginHelpSuccessListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		// Skipped on recreation, when the fragment manager has already restored whichever screen
		// was showing.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.auth_fragment, AuthLoginFragment.newInstance(getIntent().getExtras())).commit();
		}
	}

	@Override
	public void onSignupRequested() {
		// The back stack entry lets Back return to the login screen; signup gets the same intent
		// extras, so the same options apply to it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_fragment, AuthSignupFragment.newInstance(getIntent().getExtras(), null, null))
				.addToBackStack(null).commit();
	}

	/**
	 * The login screen forces its username and password form off, so nothing asks for this.
	 */
	@Override
	public void onLoginRequested(String username, String password) {
	}

	@Override
	public void onLoginHelpSuccess() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onLoadingStart() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	/**
	 * Hands each result to the login screen, which reads the request code as resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Posted after super, so fragments get their own dispatch first; only subscribers
		// registered on the default bus see it.
		EventBus.getDefault().post(new AuthResultEvent(requestCode, resultCode));
	}
}
