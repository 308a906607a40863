// Stands in for the StartApp ad SDK's StartAppSDK: init does nothing, as no ad service is used.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String applicationId, boolean returnAds) {
	}
}
