/*
 * Stand-in for Google Play services' GoogleApiClient, a sign-in service that no registry here
 * serves. It works from the device's own accounts: connect() connects when AccountManager holds a
 * "com.google" account, and otherwise fails with a resolution that opens the account chooser.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private Account account;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    /** The account this client is connected with, or null. */
    public Account getAccount() {
        return account;
    }

    public void connect() {
        String[] types = { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE };
        Account[] accounts = AccountManager.get(context).getAccountsByType(types[0]);
        if (accounts.length > 0) {
            account = accounts[0];
            // Calls back at once on the calling thread, whereas Play services' connect() returns
            // first and reports the outcome later.
            callbacks.onConnected(null);
        } else {
            PendingIntent chooser = PendingIntent.getActivity(context, 0,
                    AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null),
                    PendingIntent.FLAG_IMMUTABLE);
            failedListener.onConnectionFailed(new ConnectionResult(chooser));
        }
    }

    public void reconnect() {
        account = null;
        connect();
    }

    /** connect() answers at once, so the client is never left connecting. */
    public boolean isConnecting() {
        return false;
    }

    public boolean isConnected() {
        return account != null;
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** The device's accounts serve every API and scope alike. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Builds even when no API was added, while Play services' build() throws
         * IllegalArgumentException in that case.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
