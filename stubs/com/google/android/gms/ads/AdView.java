// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): an empty banner view that
// never loads an ad, so it takes no room in its container.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * No ad is ever loaded; nobody listens on the banner, so nothing is reported.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
