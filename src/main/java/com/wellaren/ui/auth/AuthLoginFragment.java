/*
 * Builds the login screen from an AuthConfig read out of the fragment arguments. The
 * username/password form and each social login button are shown only when the config enables them
 * and the inflated layout contains the views they need. The Google button connects a
 * GoogleApiClient built in onCreate; a successful connection lands in onConnected, which starts
 * GoogleLoginTask. A failed connection that has a resolution is handed to the activity, and its
 * outcome returns as an AuthResultEvent on the EventBus, which reconnects the client. The task
 * fetches a Google ID token, sends it to the app's login service, and on a "SUCCESS" status stores
 * the session token and finishes the activity.
 */
package com.wellaren.ui.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.model.AuthResultEvent;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResult;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.gapps.explorer.manhar.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Fragment for the user login screen.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * Host activity, cast in onAttach; signup clicks are forwarded to it, so it is non-null
     * whenever a click handler runs.
     */
    AuthLoginFragmentListener loginListener;
    private ApplicationContext applicationContext;
    private AuthOnLoginSuccessListener loginSuccessListener;
    private View loginContainer;
    private TextView loginHelpButton;
    private Button loginButton;
    private Button signupButton;
    private Button facebookLoginButton;
    private Button twitterLoginButton;
    private Button googleLoginButton;
    /**
     * Rebuilt from the arguments each time the view is created, then partly overridden before the
     * enable checks read it.
     */
    AuthConfig authConfig;
    GoogleApiClient googleApiClient;
    /**
     * Keeps only one Google resolution running at a time. It is set when a resolution is launched,
     * and cleared when the resolution's result event arrives, when launching throws, or when the
     * Google button is pressed.
     */
    private boolean resolvingError;
    /**
     * Set true on each Google button press; an AuthResultEvent whose result data is not RESULT_OK
     * sets it back to false.
     */
    boolean loginSucceeded;
    EditText usernameInput;
    EditText passwordInput;

    /**
     * Must be implemented by the host activity, otherwise onAttach throws
     * IllegalArgumentException.
     */
    public static interface AuthLoginFragmentListener {
        /**
         * Called when the user asks to sign up instead of logging in.
         */
        void onSignupRequested();

        /**
         * Called with the entered username and password when the user asks to log in.
         */
        void onLoginRequested(String username, String password);
    }

    /**
     * The config travels as fragment arguments, so it survives the framework recreating the
     * fragment through the public no-argument constructor.
     */
    public static AuthLoginFragment newInstance(Bundle configOptions) {
        AuthLoginFragment loginFragment = new AuthLoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    public AuthLoginFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be ApplicationContext, otherwise it throws
        // ClassCastException. Its authManager later receives the session token from
        // GoogleLoginTask.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();

        // One client per fragment instance, with this fragment as both the connection callback and
        // the failure listener. It is only built here; connect() is first called from the Google
        // button.
        googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // The guard matters because greenrobot EventBus throws if a subscriber registers twice.
        // Registering in onCreate and unregistering in onDestroy keeps events arriving even while
        // the view is torn down and rebuilt.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        // These setters run before the checks below read the config, so those checks see the
        // values set here rather than the ones in the arguments.
        authConfig.setEmailLogin(false);
        authConfig.setLoginEnabled(false);

        View view = inflater.inflate(R.layout.auth_login_fragment, container, false);
        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        loginContainer = view.findViewById(R.id.auth_login);
        usernameInput = (EditText) view.findViewById(R.id.login_username_input);
        passwordInput = (EditText) view.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) view.findViewById(R.id.auth_login_help);
        loginButton = (Button) view.findViewById(R.id.auth_login_button);
        signupButton = (Button) view.findViewById(R.id.auth_signup_button);
        facebookLoginButton = (Button) view.findViewById(R.id.facebook_login);
        twitterLoginButton = (Button) view.findViewById(R.id.twitter_login);
        googleLoginButton = (Button) view.findViewById(R.id.google_login);

        if (logo != null) {
            if (authConfig.logoResId != null)
                logo.setImageResource(authConfig.logoResId);
        }

        // Determine whether the username/password form should be available. If
        // not we will not
        // display it and will not check for it in the layout.
        boolean isUsernamePasswordLoginEnabled = false;
        // loginEnabled is a nullable Boolean, so null counts as disabled. Testing for null first
        // avoids an unboxing NullPointerException.
        if (authConfig.loginEnabled != null && authConfig.loginEnabled)
            isUsernamePasswordLoginEnabled = true;

        if (isUsernamePasswordLoginEnabled) {
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (loginHelpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }

            // If any one of the five views is absent, the whole form is switched off rather than
            // wired partially, so the code below never dereferences a missing view.
            if (usernameInput == null || passwordInput == null || loginButton == null || signupButton == null
                    || loginHelpButton == null) {
                isUsernamePasswordLoginEnabled = false;
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        if (isUsernamePasswordLoginEnabled) {
            /*
             * If the application wants to use email-only login, adjust username input field to be less restrictive
             * (remove textNoSuggestions, add textEmailAddress) and display a more suitable hint.
             */
            loginContainer.setVisibility(View.VISIBLE);
            if (authConfig.isEmailLogin()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks in order: an empty username shows a toast worded for email or
                    // username mode, and only then is an empty password checked. Example: username
                    // "a" with password "" gives auth_no_password_toast.
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    if (username.length() == 0) {
                        if (authConfig.isEmailLogin()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the host first, then hides the keyboard. getView() is checked because
                    // the view may already be gone by the time the click is handled.
                    loginListener.onSignupRequested();
                    if (getView() != null) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
            });
            if (authConfig.loginHelpButtonText != null) {
                loginHelpButton.setText(authConfig.loginHelpButtonText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same arguments are passed on so the help screen builds the same
                    // AuthConfig. The transaction replaces the auth_fragment container and goes on
                    // the back stack, so Back returns to this login screen.
                    AuthLoginHelpFragment loginHelpFragment = AuthLoginHelpFragment.newInstance(getArguments());
                    loginHelpFragment.setTargetFragment(AuthLoginFragment.this, 0);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in,
                                    R.anim.abc_fade_out)
                            .replace(R.id.auth_fragment, loginHelpFragment).addToBackStack(null).commit();
                }
            });
        }

        // Facebook login configuration
        boolean isFacebookLoginEnabled = false;
        // Same rule as the form: a null flag counts as off, and an enabled button that is missing
        // from the layout also turns the option off.
        if (authConfig.facebookEnabled != null && authConfig.facebookEnabled)
            isFacebookLoginEnabled = true;

        if (isFacebookLoginEnabled) {
            if (facebookLoginButton == null) {
                isFacebookLoginEnabled = false;
                getString(R.string.auth_login_warning_disabled_facebook_login);
            }
        }

        if (isFacebookLoginEnabled) {
            facebookLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookButtonText != null) {
                facebookLoginButton.setText(authConfig.facebookButtonText);
            }
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Twitter login configuration
        boolean isTwitterLoginEnabled = false;
        if (authConfig.twitterEnabled != null && authConfig.twitterEnabled)
            isTwitterLoginEnabled = true;

        if (isTwitterLoginEnabled) {
            if (twitterLoginButton == null) {
                isTwitterLoginEnabled = false;
                getString(R.string.auth_login_warning_disabled_twitter_login);
            }
        }

        if (isTwitterLoginEnabled) {
            twitterLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterButtonText != null) {
                twitterLoginButton.setText(authConfig.twitterButtonText);
            }
            twitterLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // google login configuration
        boolean isGoogleLoginEnabled = false;
        if (authConfig.googleEnabled != null && authConfig.googleEnabled)
            isGoogleLoginEnabled = true;

        if (isGoogleLoginEnabled) {
            if (googleLoginButton == null) {
                isGoogleLoginEnabled = false;
                getString(R.string.auth_login_warning_disabled_google_login);
            }
        }

        if (isGoogleLoginEnabled) {
            googleLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.googleButtonText != null) {
                googleLoginButton.setText(authConfig.googleButtonText);
            }
            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isConnecting check stops a second connect() while one is pending.
                    // Clearing resolvingError lets a fresh failure start a new resolution.
                    if (!googleApiClient.isConnecting()) {
                        loginSucceeded = true;
                        resolvingError = false;
                        googleApiClient.connect();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The three checks run in order, so a host missing several interfaces reports only the
        // first one it lacks.
        if (activity instanceof AuthLoginFragmentListener) {
            loginListener = (AuthLoginFragmentListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        if (activity instanceof AuthOnLoginSuccessListener) {
            loginSuccessListener = (AuthOnLoginSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        if (activity instanceof AuthOnLoadingListener) {
            // loadingListener is inherited from AuthBaseFragment.
            loadingListener = (AuthOnLoadingListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors. googleApiClient can be used to
        // access Google APIs on behalf of the user.
    	Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
		// Runs after every successful connection, including reconnects after a suspension or a
		// resolution result. Each such connection starts a new login attempt.
		new GoogleLoginTask().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately, whatever the suspension cause.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolution is attempted only when none is already running and Play services offers
        // one; otherwise the failure is left as is.
        if (!resolvingError && connectionResult.hasResolution()) {
            try {
                resolvingError = true;
				// Started on the activity with request code 0, so the result goes to the activity
				// and comes back here as an AuthResultEvent, which the event handler matches on
				// code 0.
				getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                resolvingError = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, so no events reach a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * greenrobot EventBus delivers this on the main thread because of the onEventMainThread name.
     * Only code 0 is handled, the request code used when launching a resolution. Afterwards the
     * client reconnects unless it is already connected, which leads to onConnected or
     * onConnectionFailed again.
     */
    public void onEventMainThread(AuthResultEvent event) {
        if (event.resultCode == 0) {
            if (event.resultData != Activity.RESULT_OK) {
                loginSucceeded = false;
            }
            resolvingError = false;
            if (!googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }
    
    /**
     * An inner, non-static class, so it reads googleApiClient, applicationContext and
     * getActivity() through the enclosing fragment. onPostExecute relies on the loginResult field
     * set by the background call, not on the returned value.
     */
    private class GoogleLoginTask extends BackgroundTask {
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		private String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
		private LoginResult loginResult;
		@Override
		protected void onPostExecute(Object result) {
			// A fragment detached meanwhile (e.g. by rotation) has no activity to toast on or finish.
			if (getActivity() == null)
				return;
	        // loginResult is still null if there was no current person or if getToken or login
	        // threw. Reading its status then throws NullPointerException, which the catch below
	        // turns into a "failed" toast.
	        try{		        	
	    		Toast toast = Toast.makeText(getActivity(), loginResult.status, Toast.LENGTH_LONG);
	    		toast.show();
				// Only the exact status "SUCCESS" counts. Any other status shows the status toast
				// followed by a "failed" one.
				if (loginResult.status.equals("SUCCESS")) {
					// The session token is stored on the shared auth manager before the activity
					// finishes, so code that reads authManager afterwards can see it.
					applicationContext.authManager.sessionToken = loginResult.sessionToken;
					getActivity().finish();
				} else {
					toast = Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG);
		    		toast.show();
				}
	        }catch(Exception e) {
	    		Toast toast = Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG);
	    		toast.show();
	        }
		}

		@Override
		protected Object doInBackground() {
        	return loginWithGoogle();
		}

		/**
		 * Returns null when there is no current person. Otherwise it returns the ID token, or the
		 * empty string if getToken threw.
		 */
		private String loginWithGoogle() {
			// This needs a connected client, which holds because the task is only started from
			// onConnected.
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			if (currentPerson == null) {
				return null;
			}

			String name = currentPerson.getDisplayName();
			currentPerson.getImage();
			currentPerson.getUrl();

			String idToken = "";
			// username and email are both the signed-in account's name from the same call.
			String username = Plus.AccountApi.getAccountName(googleApiClient);
			String email = Plus.AccountApi.getAccountName(googleApiClient);
			Account acct = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			// An "audience:server:client_id:" scope asks GoogleAuthUtil for an ID token issued for
			// that server client ID, rather than an OAuth access token.
			String scopes = "audience:server:client_id:" + serverClientId;

			try {
			    // A blocking network call that must not run on the main thread, which is why it
			    // sits in the background task.
			    idToken = GoogleAuthUtil.getToken(getActivity(), acct, scopes);
				
			    LoginRequest loginRequest = new LoginRequest();
			    loginRequest.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
			    loginRequest.provider = "GOOGLE";
			    loginRequest.token = idToken;
			    loginRequest.name = name;
			    loginRequest.username = username;
			    loginRequest.clientId = webClientId;
	
			    // The result is kept in a field for onPostExecute. Any exception from getToken or
			    // login leaves the field unset and is only logged under the "Wellaren" tag.
			    loginResult = applicationContext.authManager.loginService.login(loginRequest);
			} catch (IOException transientEx) {
			    Log.e("Wellaren", "Error retrieving ID token.", transientEx);
			} catch (GoogleAuthException e) {
			    Log.e("Wellaren", "Error retrieving ID token.", e);
			} catch (Exception e) {
			    Log.e("Wellaren", "Error retrieving ID token.", e);
			}
			return idToken;
		}
    }

	@Override
	public void onResult(Result result) {
	}
}
