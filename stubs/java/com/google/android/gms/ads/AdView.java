package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view (the service is not served here, and no ad is
 * fetched): a load shows a plain placeholder ad, a "Test Ad" when the request names test devices,
 * and reports to the listener on the main looper. A click on it opens and closes the ad.
 */
public class AdView extends FrameLayout {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private boolean destroyed;
	
	public AdView(Context context) {
		super(context);
	}
	
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(AdRequest request) {
		main.post(() -> {
			if (destroyed)
				return;
			if (adUnitId == null || adUnitId.isEmpty()) {
				adListener.onAdFailedToLoad(1); // an invalid request
				return;
			}
			float density = getResources().getDisplayMetrics().density;
			TextView ad = new TextView(getContext());
			ad.setText(request.testDevices.isEmpty() ? "Ad" : "Test Ad");
			ad.setTextColor(Color.BLACK);
			ad.setBackgroundColor(Color.rgb(255, 204, 0));
			ad.setGravity(Gravity.CENTER);
			ad.setOnClickListener(view -> {
				if (!destroyed) {
					adListener.onAdOpened();
					adListener.onAdClosed();
				}
			});
			removeAllViews();
			addView(ad, new LayoutParams((int) (adSize.getWidth() * density),
										 (int) (adSize.getHeight() * density)));
			adListener.onAdLoaded();
		});
	}
	
	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
