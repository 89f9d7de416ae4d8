/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services (Google's
 * sign-in servers aren't here). For a server-code scope it gives the stand-in's one-time code
 * "g:<accountName>", which the server stand-in takes in authGoogle.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "g:" + accountName;
    }
}
