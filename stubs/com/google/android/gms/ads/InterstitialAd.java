// Stand-in for Google Mobile Ads, which is not served here and is not rebuilt: no ad network
// serves an interstitial, so none is ever loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}
	public void setAdUnitId(String adUnitId) {
	}
	public void loadAd(AdRequest adRequest) {
	}
	public boolean isLoaded() {
		return false;
	}
	public void show() {
	}
}
