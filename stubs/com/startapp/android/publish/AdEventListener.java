// Stands in for the StartApp SDK's AdEventListener: told whether an ad was loaded.
package com.startapp.android.publish;

public interface AdEventListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
