// Stands in for the StartApp SDK's Ad: the ad handed to an AdEventListener.
package com.startapp.android.publish;

public class Ad {
}
