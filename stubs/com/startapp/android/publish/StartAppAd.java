// Stands in for the StartApp ad SDK's StartAppAd: it never gets an ad, so loading
// always reports onFailedToReceiveAd and showAd shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {

	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		listener.onFailedToReceiveAd(this);
	}

	public boolean showAd() {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
