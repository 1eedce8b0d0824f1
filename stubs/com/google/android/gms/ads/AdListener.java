// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): the ad callbacks the
// app's listeners override; every one does nothing here.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
