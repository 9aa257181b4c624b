// Stand-in for the Google Play services client library: GooglePlayServicesUtil, written from this
// app's callers. The stand-in map needs no services, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * Always SUCCESS here; Google Play services reports a missing, disabled or outdated install.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** A plain notice with the code; reached only for a code other than SUCCESS. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Сервисы Google Play недоступны (код " + errorCode + ")")
				.setPositiveButton("Ok", null).create();
	}
}
