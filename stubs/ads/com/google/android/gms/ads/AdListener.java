// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
package com.google.android.gms.ads;

/**
 * Ad events: a() loaded, c() closed, onAdFailedToLoad(int) failed.
 */
public abstract class AdListener {
	public void a() {
	}

	public void c() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	static void report(AdListener listener, boolean loaded) {
		if (listener == null) {
			return;
		}
		if (loaded) {
			listener.a();
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		}
	}
}
