// Stand-in for Google Mobile Ads, which is not served here and is not rebuilt: no ad network.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
