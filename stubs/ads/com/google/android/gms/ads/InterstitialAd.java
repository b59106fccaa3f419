// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a full-screen ad that is never
// drawn; show() hands straight back with the closed event.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements AdRequest.Target {
	private final Context context;
	private AdListener listener;
	private boolean loaded;
	// How often show() has shown an ad.
	private int shownCount;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.load(context, this);
	}

	@Override
	public void onAnswer(boolean loaded) {
		this.loaded = loaded;
		AdListener.report(listener, loaded);
	}

	/**
	 * True while a loaded ad has not been shown.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public int getShownCount() {
		return shownCount;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		shownCount++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onAdClosed();
			}
		});
	}
}
