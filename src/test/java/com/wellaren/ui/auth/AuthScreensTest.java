/*
 * Robolectric tests drive AuthActivity's login, signup and login-help screens against a local stub
 * server and the device's AccountManager. Each test launches AuthActivity with the Intent that
 * MainActivity starts, merges in a config Bundle, then clicks views and checks toasts, visibility,
 * authManager.sessionToken on the application and whether the activity finishes. Google sign-in is
 * driven by adding a "com.google" account with a token for ID_TOKEN_SCOPE, and Harness.settle() is
 * called after clicks that start sign-in work, before any checks. setUp starts the server before
 * any launch, and tearDown destroys the launched activity before it stops the server.
 */
package com.wellaren.ui.auth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gapps.explorer.manhar.R;
import com.wellaren.Harness;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
	/**
	 * The token type under which addGoogleAccount stores tokens; AccountManager keys stored tokens
	 * by account and this string, so sign-in finds them only when it asks with the same scope.
	 */
	private static final String ID_TOKEN_SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

	private StubServer server;
	private ApplicationContext app;
	/**
	 * Set by launch; tearDown tears down the activity only when one was launched, so it stays null
	 * otherwise.
	 */
	private ActivityController<AuthActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = Harness.startServer();
		// The application whose authManager.sessionToken the Google sign-in tests read.
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Destroying the screens unregisters them from EventBus.
		if (controller != null) {
			// pause, stop and destroy run in lifecycle order, and they run before server.stop() so
			// the screens are gone before the server they call goes away.
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** The login screen, started as MainActivity starts it for an app without a session. */
	private AuthActivity launch(Bundle extra) {
		// MainActivity, set up with no session, starts the login screen itself; its started Intent
		// is taken rather than built here, so the test launches with the same component and extras
		// that MainActivity uses.
		Intent intent = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		// putExtras merges the config keys over MainActivity's extras, so an empty Bundle leaves
		// them as they are; setup() runs create through resume, and the controller is kept for
		// tearDown.
		controller = Robolectric.buildActivity(AuthActivity.class, intent.putExtras(extra)).setup();
		return controller.get();
	}

	private Account addGoogleAccount(String token) {
		// The type "com.google" is the one that GoogleApiClient's connect() looks up, so adding
		// this account makes connect() succeed instead of opening the chooser.
		Account account = new Account("ann@example.com", "com.google");
		AccountManager.get(app).addAccountExplicitly(account, null, null);
		// GoogleAuthUtil.getToken returns this value through blockingGetAuthToken and throws
		// GoogleAuthException only when it is null, so an empty string still reaches the backend.
		AccountManager.get(app).setAuthToken(account, ID_TOKEN_SCOPE, token);
		return account;
	}

	/**
	 * Sets the text directly with no key events; the screens read it on the next submit click.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginScreenShowsTheEnabledButtonsWithTheirTexts() {
		Bundle config = new Bundle();
		config.putInt(AuthConfig.LOGO_RES_ID, R.drawable.default_avatar_light);
		config.putBoolean(AuthConfig.LOGIN_ENABLED, true);
		config.putBoolean(AuthConfig.FACEBOOK_ENABLED, true);
		config.putBoolean(AuthConfig.TWITTER_ENABLED, false);
		config.putCharSequence(AuthConfig.GOOGLE_BUTTON_TEXT, "Sign in with Google");
		AuthActivity activity = launch(config);
		// Only the Facebook and Google texts are expected: Twitter is switched off, and the Google
		// button shows GOOGLE_BUTTON_TEXT.
		assertEquals(asList("Facebook", "Sign in with Google"), Harness.texts(activity.findViewById(R.id.auth_fragment)));
		// getCreatedFromResId gives the resource the drawable was loaded from, so this checks that
		// the logo came from LOGO_RES_ID without comparing pixels.
		assertEquals(R.drawable.default_avatar_light,
				shadowOf(((ImageView) activity.findViewById(R.id.app_logo)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void googleSignInStoresTheSessionTokenAndFinishes() throws Exception {
		addGoogleAccount("google-id-token");
		AuthActivity activity = launch(new Bundle());
		// The account already exists, so connect() reports onConnected at once and the click goes
		// straight to fetching the token.
		activity.findViewById(R.id.google_login).performClick();
		// The checks below rely on the work started by the click having ended by this point.
		Harness.settle();
		// SUCCESS is the status that StubServer's /backend/login returns for provider GOOGLE with
		// a non-empty token.
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.authManager.sessionToken);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void googleSignInEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
		addGoogleAccount("google-id-token");
		AuthActivity activity = launch(new Bundle());
		activity.findViewById(R.id.google_login).performClick();
		// The login fragment is removed before settle(), so the sign-in already under way ends
		// with no fragment attached; the test expects no toast and no finish in that case.
		activity.getSupportFragmentManager().beginTransaction()
				.remove(activity.getSupportFragmentManager().findFragmentById(R.id.auth_fragment)).commitNow();
		Harness.settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusedOrMissingGoogleTokenShowsFailed() throws Exception {
		// An empty token gets past GoogleAuthUtil, because only null throws there, but StubServer
		// answers INVALID_TOKEN for it.
		Account account = addGoogleAccount("");
		AuthActivity activity = launch(new Bundle());
		activity.findViewById(R.id.google_login).performClick();
		Harness.settle();
		// The count goes from 2 here to 3 after the second click, so each later failed attempt
		// adds exactly one toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("failed", ShadowToast.getTextOfLatestToast());

		// A null token makes GoogleAuthUtil.getToken throw GoogleAuthException, which is the
		// second way to fail that this test covers.
		AccountManager.get(app).setAuthToken(account, ID_TOKEN_SCOPE, null);
		activity.findViewById(R.id.google_login).performClick();
		Harness.settle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("failed", ShadowToast.getTextOfLatestToast());
		assertNull(app.authManager.sessionToken);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void connectionFailureStartsTheResolutionAndItsResultReconnects() throws Exception {
		// No account is added before the click, so connect() fails with a resolution that opens
		// the account chooser.
		AuthActivity activity = launch(new Bundle());
		AuthLoginFragment fragment = (AuthLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.auth_fragment);
		activity.findViewById(R.id.google_login).performClick();
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The chooser must be started with request code 0 for the activity's result to be routed
		// back to it.
		assertEquals(0, chooser.requestCode);
		// A cancelled chooser must not log in; the fragment then starts the chooser again, which
		// the next line picks up.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertFalse(fragment.loginSucceeded);

		chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The account is added only now, so the reconnect that RESULT_OK triggers finds it and the
		// token.
		addGoogleAccount("google-id-token");
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		Harness.settle();
		assertNotNull(app.authManager.sessionToken);
	}

	/**
	 * Returns the latest toast, which is the message from the first signup check that failed.
	 */
	private static String createAccount(Activity activity) {
		activity.findViewById(R.id.create_account).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signupChecksRunInTheirOrder() {
		AuthActivity activity = launch(new Bundle());
		activity.onSignupRequested();
		// The main looper is idled so that the signup fragment's views exist before findViewById
		// is called.
		shadowOf(Looper.getMainLooper()).idle();
		// Each step fills just enough to pass one more check, which fixes the order: username,
		// password, length, confirm, match, email, then name.
		assertEquals("Please enter your username.", createAccount(activity));
		type(activity, R.id.signup_username_input, "bob");
		assertEquals("Please enter your password.", createAccount(activity));
		type(activity, R.id.signup_password_input, "abc");
		// "abc" has 3 characters, which is under 6; "secret" has exactly 6 and passes.
		assertEquals("The password must be at least 6 characters long.", createAccount(activity));
		type(activity, R.id.signup_password_input, "secret");
		assertEquals("Please enter your password again.", createAccount(activity));
		type(activity, R.id.signup_confirm_password_input, "secrets");
		// "secrets" differs from "secret" by one letter, so the match check fails.
		assertEquals("The passwords do not match.", createAccount(activity));
		type(activity, R.id.signup_confirm_password_input, "secret");
		assertEquals("Please enter your email.", createAccount(activity));
		type(activity, R.id.signup_email_input, "bob@example.com");
		assertEquals("Please enter your name.", createAccount(activity));
	}

	@Test
	public void emailSignupIsPrefilledAndTakesTheEmailAsUsername() {
		AuthActivity activity = launch(new Bundle());
		Bundle config = new Bundle();
		// EMAIL_LOGIN puts the email in the username field and hides the email input;
		// MIN_PASSWORD_LENGTH 1 lets the two-letter "pw" pass the length check.
		config.putBoolean(AuthConfig.EMAIL_LOGIN, true);
		config.putInt(AuthConfig.MIN_PASSWORD_LENGTH, 1);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_fragment, AuthSignupFragment.newInstance(config, "ann@example.com", "pw")).commitNow();
		EditText username = (EditText) activity.findViewById(R.id.signup_username_input);
		assertEquals("ann@example.com", username.getText().toString());
		assertEquals("pw", ((EditText) activity.findViewById(R.id.signup_password_input)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
		// With the username and "pw" filled in, the first check to fail is the confirm field.
		assertEquals("Please enter your password again.", createAccount(activity));
		username.setText("");
		// Clearing the username makes the email check fail rather than the username check, because
		// here the username field holds the email.
		assertEquals("Please enter your email.", createAccount(activity));
	}

	@Test
	public void loginHelpWantsAnEmailThenStartsLoading() {
		AuthActivity activity = launch(new Bundle());
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_fragment, AuthLoginHelpFragment.newInstance(activity.getIntent().getExtras())).commitNow();
		activity.findViewById(R.id.login_help_submit).performClick();
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
		// An empty email stops the submit before the progress view is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		type(activity, R.id.login_help_email_input, "ann@example.com");
		activity.findViewById(R.id.login_help_submit).performClick();
		// A filled-in email reaches the loading state; the test checks only that progress shows,
		// not how loading ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
	}
}
