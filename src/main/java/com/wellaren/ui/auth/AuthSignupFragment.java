/*
 * Shows the signup screen, with its username and password fields prefilled from values stored next
 * to the config options in the fragment arguments. AuthConfig supplies the logo, the button text
 * and the minimum password length. When email login is on, the username field also serves as the
 * email, and the separate email field is hidden. The create-account button checks the form in a
 * fixed order and shows a toast for the first problem it finds. The host must implement
 * AuthOnLoginSuccessListener and AuthOnLoadingListener.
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

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.gapps.explorer.manhar.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Argument keys for the default username and password, kept in the same bundle as the config
     * options.
     */
    private static final String SIGNUP_USERNAME_KEY = "com.parse.ui.AuthSignupFragment.USERNAME";
    private static final String SIGNUP_PASSWORD_KEY = "com.parse.ui.AuthSignupFragment.PASSWORD";

	private AuthOnLoginSuccessListener successListener;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;
    private AuthConfig authConfig;
    private int minPasswordLength;

    /**
     * Creates a signup fragment with the given options and default username and password.
     */
    public static AuthSignupFragment newInstance(Bundle configOptions, String defaultUsername, String defaultPassword) {
        AuthSignupFragment signupFragment = new AuthSignupFragment();

        // Copies the caller's bundle so adding the two defaults does not change it. Null defaults
        // are allowed; setText(null) later shows an empty field.
        Bundle args = new Bundle(configOptions);
        args.putString(SIGNUP_USERNAME_KEY, defaultUsername);
        args.putString(SIGNUP_PASSWORD_KEY, defaultPassword);
        signupFragment.setArguments(args);

        return signupFragment;
    }

    public AuthSignupFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Bundle args = getArguments();
    	authConfig = AuthConfig.fromBundle(args, getActivity());

        // Falls back to 6 characters when the config leaves the minimum unset.
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }

    	String defaultUsername = args.getString(SIGNUP_USERNAME_KEY);
    	String defaultPassword = args.getString(SIGNUP_PASSWORD_KEY);
        View view = inflater.inflate(R.layout.auth_signup_fragment, container, false);
        ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
        usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) view.findViewById(R.id.signup_email_input);
        nameInput = (EditText) view.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) view.findViewById(R.id.create_account);
        
        // The username and password fields are used without null checks, unlike the logo, email
        // and name views, so the layout must provide them.
        usernameInput.setText(defaultUsername);
        passwordInput.setText(defaultPassword);

        if (logo != null) {
            if (authConfig.logoResId != null)
                logo.setImageResource(authConfig.logoResId);
        }

        // The separate email field is hidden because, in this mode, onClick reads the email from
        // the username field.
        if (authConfig.isEmailLogin()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null)
                emailInput.setVisibility(View.GONE);
        }

        if (authConfig.createAccountText != null) {
            createAccountButton.setText(authConfig.createAccountText);
        }
        createAccountButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AuthOnLoginSuccessListener) {
            successListener = (AuthOnLoginSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
		if (activity instanceof AuthOnLoadingListener) {
			loadingListener = (AuthOnLoadingListener) activity;
		} else {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
    }

    @Override
    public void onClick(View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmPasswordInput.getText().toString();

        // email stays null when email login is off and the layout has no email field. null skips
        // the email check below, while an empty string fails it.
        String email = null;
        if (authConfig.isEmailLogin()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // Checks in order: empty username, empty password, too-short password, empty confirmation,
        // mismatch, empty email, empty name. Example: with a minimum of 6, the password "abc"
        // gives the too-short toast, and the confirmation is never checked.
        if (username.length() == 0) {
            if (authConfig.isEmailLogin()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // minPasswordLength is passed twice: once to pick the plural form and once as the
            // format argument. For 6, the message reads with the count 6.
            showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength,
                    minPasswordLength));
        } else if (passwordAgain.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordAgain)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Select the confirmation field so it can be retyped.
            confirmPasswordInput.selectAll();
            // Selecting first and then focusing leaves the whole mismatched text highlighted, so
            // typing replaces it.
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }
}
