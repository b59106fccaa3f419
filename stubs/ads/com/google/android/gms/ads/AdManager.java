// Stand-in for the ad SDK's lifecycle manager (an ad service, not rebuilt here): the app tells it
// when its activity pauses and resumes, and with no real ads there is nothing to pause.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdManager {
	public void resume(Activity activity) {
	}

	public void pause(Activity activity) {
	}
}
