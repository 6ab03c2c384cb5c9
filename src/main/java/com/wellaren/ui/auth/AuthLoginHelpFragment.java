/*
 * Shows the login-help screen, whose submit button has two behaviours chosen by emailSent. Before
 * sending, a click checks that an email was entered and starts the loading indicator. After
 * sending, it tells the host activity that help is done. The host must implement
 * AuthOnLoadingListener and AuthLoginHelpSuccessListener, or attaching throws.
 */
package com.wellaren.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.gapps.explorer.manhar.R;

public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

    private AuthLoginHelpSuccessListener helpListener;
    private EditText emailInput;
    private TextView instructionsText;

    private Button submitButton;
	private AuthConfig authConfig;
    /**
     * Chooses which of the two submit behaviours a click takes; it starts as false.
     */
    private boolean emailSent = false;

    public static interface AuthLoginHelpSuccessListener {
        /**
         * Called when the user is done with the login help screen.
         */
        void onLoginHelpSuccess();
    }

    public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
        AuthLoginHelpFragment loginHelpFragment = new AuthLoginHelpFragment();
        loginHelpFragment.setArguments(configOptions);
        return loginHelpFragment;
    }

    public AuthLoginHelpFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Built from the same arguments the login fragment passed in, so both screens share one
    	// config.
    	authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
		View view = inflater.inflate(R.layout.auth_login_help_fragment, container, false);
		ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
		instructionsText = (TextView) view.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
		submitButton = (Button) view.findViewById(R.id.login_help_submit);

		if (logo != null) {
			if (authConfig.logoResId != null)
				logo.setImageResource(authConfig.logoResId);
		}

		// The fragment itself handles the click. Unlike the logo, the button is not null-checked,
		// so a layout without it throws here.
		submitButton.setOnClickListener(this);

		return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		// The checks run in order, so the first interface the activity lacks is the one reported.
		if (activity instanceof AuthOnLoadingListener) {
			loadingListener = (AuthOnLoadingListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
        if (activity instanceof AuthLoginHelpSuccessListener) {
            helpListener = (AuthLoginHelpSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (!emailSent) {
            String userEmail = emailInput.getText().toString();
            // An empty email only shows a toast. A non-empty one starts the loading indicator
            // through the base class.
            if (userEmail.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                loadingStart();
            }
        } else {
            // The host decides how to leave the help screen.
            helpListener.onLoginHelpSuccess();
        }
    }
}
