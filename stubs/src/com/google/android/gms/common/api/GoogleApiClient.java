/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (the
 * served one needs the device's Play services app). connect() always succeeds: the connection
 * callbacks get onConnected on the main thread, signed in as the stand-in's Google account
 * "shout.user@gmail.com".
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Only connection callbacks survive the builder: APIs, scopes and failure listeners are dropped,
 * while the library uses them to pick what to connect and to report failures.
 */
public class GoogleApiClient {

    private static final String ACCOUNT = "shout.user@gmail.com";

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private String accountName;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
    }

    /**
     * Every call posts a new connection and calls each callback again. The library does nothing
     * while already connected or connecting.
     */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                accountName = ACCOUNT;
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The account the client is signed in as; read by Plus.AccountApi.
     */
    public String getAccountName() {
        return accountName;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
