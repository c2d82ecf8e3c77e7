// Stand-in for com.google.android.gms.ads.AdListener (Google Play services ads, which no registry
// serves): the ad events the callers override, doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Called when the user closes a shown ad.
	 */
	public void onAdClosed() {
	}
}
