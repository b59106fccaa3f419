// Stand-in for the ad SDK's lifecycle manager (an ad service, not rebuilt here): it only keeps
// which activity the ads run in.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdManager {
	private Activity resumedActivity;

	public void resume(Activity activity) {
		resumedActivity = activity;
	}

	public void pause(Activity activity) {
		if (resumedActivity == activity) {
			resumedActivity = null;
		}
	}
}
