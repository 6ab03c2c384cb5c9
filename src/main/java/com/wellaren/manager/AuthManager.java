/*
 * Holds the app's backend session token and a LoginService that posts a LoginRequest to backendUrl
 * + "/login" and parses the LoginResult.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResult;
import com.wellaren.util.HttpJson;

import java.io.IOException;

/**
 * The app's session with its backend. sessionToken stays null until a login succeeds.
 */
public final class AuthManager {
	public String sessionToken;
	public final LoginService loginService;

	public AuthManager(ApplicationContext.Settings settings) {
		loginService = new LoginService(settings);
	}

	public static final class LoginService {
		private final ApplicationContext.Settings settings;

		/**
		 * Package-private, so only code in this package, such as AuthManager's constructor,
		 * creates one.
		 */
		LoginService(ApplicationContext.Settings settings) {
			this.settings = settings;
		}

		/**
		 * Posts the request as JSON to the backend at the settings' backendUrl.
		 */
		public LoginResult login(LoginRequest request) throws IOException {
			// No cookie is sent. An error status surfaces as IOException from HttpJson.read, and
			// nothing here stores the returned session token.
			return HttpJson.read(HttpJson.send(settings.backendUrl + "/login", request, null), LoginResult.class);
		}
	}
}
