/*
 * Gson sends these public fields as JSON keys of the same names.
 */
package com.wellaren.model.auth;

import java.util.UUID;

/**
 * Sent to the app's backend to log in with a provider's token.
 */
public final class LoginRequest {
	public UUID requestId;
	public String provider;
	public String token;
	public String name;
	public String username;
	public String clientId;
}
