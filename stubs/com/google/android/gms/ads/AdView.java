// Stand-in for Google Mobile Ads, which is not served here and is not rebuilt: a plain grey
// banner-sized view that reports every load as done, with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;
	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}
	public void setAdUnitId(String adUnitId) {
	}
	public void setAdSize(AdSize adSize) {
		setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}
	public void pause() {
	}
	public void resume() {
	}
	public void destroy() {
	}
}
