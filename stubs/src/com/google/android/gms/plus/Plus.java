/*
 * Stand-in for com.google.android.gms.plus.Plus of Google Play services: the Google+ API, its
 * sign-in scope and the account of a connected client (as in the library, asking a client that is
 * not connected throws IllegalStateException).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {
        private Account() {
        }

        public String getAccountName(GoogleApiClient googleApiClient) {
            if (!googleApiClient.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return googleApiClient.getAccountName();
        }
    }
}
