/*
 * Stand-in for Google Play services' GoogleAuthUtil. Tokens come from the device's AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Blocks until AccountManager answers; throws GoogleAuthException when it holds no token.
     */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        try {
            // There is no main-thread check here, whereas Play services' getToken throws
            // IllegalStateException when it is called on the main thread.
            String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
            if (token == null) {
                throw new GoogleAuthException("No token for " + account.name);
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
