// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * A request for one ad. Its load answers on the main thread: loaded when the device has an active
 * network, failed with a network error when it has none.
 */
public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	interface Target {
		void onAnswer(boolean loaded);
	}

	void load(Context context, final Target target) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = info != null && info.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onAnswer(online);
			}
		});
	}
}
