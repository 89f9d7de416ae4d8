package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services: names an API a
 * GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
