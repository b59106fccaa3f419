/*
 * Reports whether a network is connected, through the connectivity service reached from AppState's
 * current activity.
 */
package com.velvora.wanime.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvora.wanime.app.AppState;

public class NetworkUtils {
	/**
	 * True when the device has an active, connected network.
	 */
	public static boolean isNetworkAvailable() {
		// Needs AppState.setCurrentActivity to have run, since the context comes from there.
		ConnectivityManager manager = (ConnectivityManager) AppState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Same answer as isNetworkAvailable.
	 */
	public static boolean isConnected() {
		return isNetworkAvailable();
	}
}
