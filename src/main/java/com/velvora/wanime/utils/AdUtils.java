/*
 * Builds a fresh ad request per call and keeps one ad manager, replaced by each initAds call.
 */
package com.velvora.wanime.utils;

import com.google.android.gms.ads.AdManager;
import com.google.android.gms.ads.AdRequest;

public class AdUtils {
	// Null until initAds has run.
	public static AdManager adManager;

	public static AdRequest buildAdRequest() {
		return new AdRequest();
	}

	public static void initAds() {
		adManager = new AdManager();
	}
}
