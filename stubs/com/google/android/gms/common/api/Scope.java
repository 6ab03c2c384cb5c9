/*
 * Stand-in for Google Play services' Scope: a scope that a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
