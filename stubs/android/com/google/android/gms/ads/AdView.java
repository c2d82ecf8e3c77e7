// Stand-in for com.google.android.gms.ads.AdView (Google Play services ads, which no registry
// serves): a plain View that shows nothing and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		// Nothing is requested, so the id is not kept.
	}

	public void loadAd(AdRequest request) {
		// No ad is ever loaded; the view stays empty.
	}
}
