// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services common,
// which no registry serves): it reports the services as present, so there is never an error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Always ConnectionResult.SUCCESS.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * False: no error code other than SUCCESS is ever reported, so none can be recovered.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * Null, as for SUCCESS: there is no error to explain.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
