/*
 * A single callback through which an auth screen asks its host to show progress.
 */
package com.wellaren.activity.auth;

/**
 * Implemented by the auth host, which shows its loading state when a screen starts work.
 */
public interface AuthOnLoadingListener {
	void onLoadingStart();
}
