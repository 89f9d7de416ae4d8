package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Scope of Google Play services: an OAuth 2.0
 * scope.
 */
public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
