package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (the service is not served here): the calls that AdView
 * reports, each doing nothing unless overridden.
 */
public abstract class AdListener {
	public void onAdClosed() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdOpened() {}
	public void onAdLoaded() {}
}
