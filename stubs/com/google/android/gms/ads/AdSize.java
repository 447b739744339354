// Stand-in for Google Mobile Ads, which is not served here and is not rebuilt: no ad network.
package com.google.android.gms.ads;

public class AdSize {
	// Only the height is read, by AdView.setAdSize; a banner is 50 dp high.
	public static final AdSize BANNER = new AdSize(50);
	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
