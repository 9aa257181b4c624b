// Stand-in for the Google Play services client library: ConnectionResult, written from this app's
// callers. Only the success code is used.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
