package com.pridalix.msa.game.management;

import com.pridalix.msa.core.Callback;

/**
 * This class provides a way to control native app advertising
 */
public abstract class AdHandler {
	/**
	 * Sets the visibility of a banner ad
	 * @param show indicates whether the banner ad should be visisble or not
	 */
	public void setBannerVisible(boolean show) { }
	/**
	 * Retrieves the visibility state of the banner ad
	 * @return true if the banner ad is visible; otherwise false
	 */
	public boolean isBannerVisible() { return false; }
	/**
	 * Gets the banner height
	 * @return the banner height
	 */
	public float getBannerHeight() { return 0; };
	/**
	 * Shows an interstital
	 * @param callback the <code>Callback</code> to call if the interstitial was closed
	 */
	public void showInterstitial(Callback<Boolean> callback) { callback.callback(false); };
}
