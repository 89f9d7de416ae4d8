package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services: an API a
 * GoogleApiClient is built with.
 */
public final class Api {
}
