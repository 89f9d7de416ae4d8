package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Scope of Google Play services: an OAuth 2.0
 * scope a GoogleApiClient is built with.
 */
public final class Scope {
}
