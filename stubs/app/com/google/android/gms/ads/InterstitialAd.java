// Stand-in for Google's ads SDK interstitial (com.google.android.gms, not served by any registry
// reached here): no ad is ever served, so it is never loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	/**
	 * The listener is dropped, so no callback ever fires, unlike the library.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
