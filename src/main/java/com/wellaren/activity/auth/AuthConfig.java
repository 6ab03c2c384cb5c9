/*
 * Turns the extras bundle that the auth screens receive into typed fields. fromBundle reads every
 * option once. The boxed fields let a screen tell an unset option from false or zero, while
 * emailLogin is a plain boolean reached through its accessors. The key constants are what a host
 * puts into that bundle, as MainActivity does for GOOGLE_ENABLED.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The auth screens' options, read from the bundle that the host hands them. An option that the
 * bundle lacks is null.
 */
public final class AuthConfig {
	/**
	 * Keys shared by the host that fills the bundle and by fromBundle that reads it; an option
	 * only arrives when both sides use the same constant.
	 */
	public static final String LOGO_RES_ID = "com.parse.ui.AuthConfig.LOGO_RES_ID";
	public static final String LOGIN_ENABLED = "com.parse.ui.AuthConfig.LOGIN_ENABLED";
	public static final String EMAIL_LOGIN = "com.parse.ui.AuthConfig.EMAIL_LOGIN";
	public static final String FACEBOOK_ENABLED = "com.parse.ui.AuthConfig.FACEBOOK_ENABLED";
	public static final String TWITTER_ENABLED = "com.parse.ui.AuthConfig.TWITTER_ENABLED";
	public static final String GOOGLE_ENABLED = "com.parse.ui.AuthConfig.GOOGLE_ENABLED";
	public static final String MIN_PASSWORD_LENGTH = "com.parse.ui.AuthConfig.MIN_PASSWORD_LENGTH";
	public static final String LOGIN_BUTTON_TEXT = "com.parse.ui.AuthConfig.LOGIN_BUTTON_TEXT";
	public static final String SIGNUP_BUTTON_TEXT = "com.parse.ui.AuthConfig.SIGNUP_BUTTON_TEXT";
	public static final String LOGIN_HELP_BUTTON_TEXT = "com.parse.ui.AuthConfig.LOGIN_HELP_BUTTON_TEXT";
	public static final String FACEBOOK_BUTTON_TEXT = "com.parse.ui.AuthConfig.FACEBOOK_BUTTON_TEXT";
	public static final String TWITTER_BUTTON_TEXT = "com.parse.ui.AuthConfig.TWITTER_BUTTON_TEXT";
	public static final String GOOGLE_BUTTON_TEXT = "com.parse.ui.AuthConfig.GOOGLE_BUTTON_TEXT";
	public static final String CREATE_ACCOUNT_TEXT = "com.parse.ui.AuthConfig.CREATE_ACCOUNT_TEXT";

	public Integer logoResId;
	public Boolean loginEnabled;
	public Boolean facebookEnabled;
	public Boolean twitterEnabled;
	public Boolean googleEnabled;
	public Integer minPasswordLength;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpButtonText;
	public CharSequence facebookButtonText;
	public CharSequence twitterButtonText;
	public CharSequence googleButtonText;
	public CharSequence createAccountText;
	private boolean emailLogin;

	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		AuthConfig config = new AuthConfig();
		// bundle.get returns the stored object as it is, so a value of another type under one of
		// these keys throws ClassCastException here; the host must store an int or a boolean.
		config.logoResId = (Integer) bundle.get(LOGO_RES_ID);
		config.loginEnabled = (Boolean) bundle.get(LOGIN_ENABLED);
		// Unlike the options around it, a missing key reads as false. For MainActivity's bundle,
		// which holds only GOOGLE_ENABLED set to true, googleEnabled becomes TRUE, emailLogin
		// false and every other field null.
		config.emailLogin = bundle.getBoolean(EMAIL_LOGIN);
		config.facebookEnabled = (Boolean) bundle.get(FACEBOOK_ENABLED);
		config.twitterEnabled = (Boolean) bundle.get(TWITTER_ENABLED);
		config.googleEnabled = (Boolean) bundle.get(GOOGLE_ENABLED);
		config.minPasswordLength = (Integer) bundle.get(MIN_PASSWORD_LENGTH);
		config.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
		config.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
		config.loginHelpButtonText = bundle.getCharSequence(LOGIN_HELP_BUTTON_TEXT);
		config.facebookButtonText = bundle.getCharSequence(FACEBOOK_BUTTON_TEXT);
		config.twitterButtonText = bundle.getCharSequence(TWITTER_BUTTON_TEXT);
		config.googleButtonText = bundle.getCharSequence(GOOGLE_BUTTON_TEXT);
		config.createAccountText = bundle.getCharSequence(CREATE_ACCOUNT_TEXT);
		return config;
	}

	public boolean isEmailLogin() {
		return emailLogin;
	}

	public void setEmailLogin(boolean emailLogin) {
		this.emailLogin = emailLogin;
	}

	/**
	 * Autoboxes into the Boolean field, so after this call loginEnabled is never null.
	 */
	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}
}
