// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
package com.google.android.gms.ads;

/**
 * Ad events: loaded, closed, or failed to load.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	static void report(AdListener listener, boolean loaded) {
		if (listener == null) {
			return;
		}
		if (loaded) {
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		}
	}
}
