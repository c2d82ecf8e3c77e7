// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services common, which
// no registry serves): only the result code for available services.
package com.google.android.gms.common;

public final class ConnectionResult {

	/**
	 * Google Play services are present and usable.
	 */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
