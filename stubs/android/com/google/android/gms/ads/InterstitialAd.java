// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Play services ads, which no
// registry serves): it never loads, so isLoaded() is always false and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		// Nothing is requested, so the id is not kept.
	}

	public void setAdListener(AdListener listener) {
		// No ad is ever opened or closed, so the listener is never called.
	}

	public void loadAd(AdRequest request) {
		// Never loads.
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// Nothing is loaded, so there is nothing to show.
	}
}
