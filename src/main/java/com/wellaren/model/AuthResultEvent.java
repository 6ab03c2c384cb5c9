/*
 * Carries one activity result over EventBus from AuthActivity to the login screen as two immutable
 * ints.
 */
package com.wellaren.model;

/**
 * Posted by the auth activity for each activity result. resultCode holds the request code and
 * resultData the result code, as AuthLoginFragment reads them.
 */
public final class AuthResultEvent {
	public final int resultCode;
	public final int resultData;

	public AuthResultEvent(int resultCode, int resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
	}
}
