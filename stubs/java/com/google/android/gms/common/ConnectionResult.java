/*
 * Stand-in for Google Play services' ConnectionResult (not rebuilt here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;
}
