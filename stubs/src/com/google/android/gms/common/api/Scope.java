/*
 * Stand-in for com.google.android.gms.common.api.Scope of Google Play services: an OAuth 2.0
 * scope a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
