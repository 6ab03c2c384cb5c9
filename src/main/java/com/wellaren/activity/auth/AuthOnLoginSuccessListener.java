package com.wellaren.activity.auth;

/**
 * Marks the auth host that the login and signup screens require.
 */
public interface AuthOnLoginSuccessListener {
}
