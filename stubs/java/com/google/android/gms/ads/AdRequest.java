package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request (the service is not served here): it holds the test devices
 * that ask for test ads.
 */
public final class AdRequest {
	final List<String> testDevices;
	
	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}
	
	public static final class Builder {
		private final List<String> testDevices = new ArrayList<>();
		
		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}
		
		public AdRequest build() {
			return new AdRequest(new ArrayList<>(testDevices));
		}
	}
}
