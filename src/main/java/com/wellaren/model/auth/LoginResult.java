/*
 * Parsed by Gson from the backend's login reply, field for field.
 */
package com.wellaren.model.auth;

/**
 * The backend's answer to a LoginRequest. Only the status "SUCCESS" comes with a session token.
 */
public final class LoginResult {
	public String status;
	public String sessionToken;
}
