/*
 * Manages one banner ad view for the activity held by the base class. startAds builds the view on
 * the updater handler, and AdRequestUpdateTask then reloads ads on a timer. showAds and hideAds
 * only queue an operation, which AdViewUpdaterTask applies on the handler. Listener callbacks set
 * flags under the activity lock, and the hasPending methods read and clear them, so a polling
 * caller sees each event once. On tall screens, showing the ad shrinks the game view and shifts it
 * down by the ad height, and the native side is told the offset.
 */
package com.pelrevex.CcUtils.Ads;

import android.gesture.GestureOverlayView;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrevex.CcUtils.CcUtils;
import com.pelrevex.CcUtils.TextFieldManager;

public class CcUtilsAds extends CcUtils {
	
	/**
	 * hasAd records whether the last load succeeded; the three pending flags are one-shot events
	 * consumed by the hasPending methods.
	 */
	static boolean hasAd = false,
				   pendingDismissedScreen = false,
				   pendingPresentedScreen = false,
				   pendingAdFailed = false;
	
	public static boolean showingAd = false;
	
	/**
	 * Operation for AdViewUpdaterTask to apply; it is reset to ADOP_NONE after each run, so a
	 * repeated post with no new request does nothing.
	 */
	static int adOperation = 0;
	static final int ADOP_NONE = 0;
	static final int ADOP_SHOW = 1;
	static final int ADOP_HIDE = 2;
	
	static AdViewUpdaterTask adViewUpdateTask = null;
	static class AdViewUpdaterTask implements Runnable {

		@Override
		public void run() {
			// Locks on the same object as showAds and hideAds, so adOperation cannot change while
			// the switch runs.
			synchronized(activity) {
				FrameLayout.LayoutParams layout =	(FrameLayout.LayoutParams)
													topView.getLayoutParams();
				
				switch (adOperation) {
					case ADOP_SHOW:
						showingAd = true;
						
						if (admobView != null) {
							admobView.setVisibility(View.VISIBLE);
							admobView.requestLayout();
						}
						
						// In offset mode the game view gets a top margin of the ad height and
						// loses that height, e.g. a 1920-pixel view with a 150-pixel ad becomes
						// 1770 pixels starting at y=150; screenSize then follows the new size.
						if (shouldIgnoreAdOffset()) {
							
							Point adSize = getAdSize();
							
							layout.topMargin = adSize.y;
							layout.height = topView.getHeight() - adSize.y;
							topView.requestLayout();
							
							screenSize.y = layout.height;
							screenSize.x = topView.getWidth();
							
							informAdOffset(adSize.y);
							
							TextFieldManager.Instance.rescaleTextFields();
							
						} else {
							topView.requestLayout();
						}
						
						break;
						
					case ADOP_HIDE:
						showingAd = false;
						
						if (admobView != null) {
							admobView.setVisibility(View.GONE);
							admobView.requestLayout();
						}
						
						if (shouldIgnoreAdOffset()) {
							
							Point adSize = getAdSize();
							
							layout.topMargin = 0;
							// Adds back the height the show case removed, measured from the
							// current height, so it relies on show and hide alternating.
							layout.height = topView.getHeight() + adSize.y;
							topView.requestLayout();
							
							screenSize.y = layout.height;
							screenSize.x = topView.getWidth();
							
							informAdOffset(0);
							
							TextFieldManager.Instance.rescaleTextFields();
							
						} else {
							topView.requestLayout();
						}
						
						break;
				}
				
				adOperation = ADOP_NONE;
			}
			
			// showAds and hideAds post this same instance, so any extra queued copies are dropped
			// here.
			updater.removeCallbacks(this);
		}
	};
	
	static boolean needsInit = true;
	static boolean ignoreAdOffset = false;
	
	/**
	 * Needs screenSize, density and updater set beforehand; starts the repeating ad request and
	 * picks the layout mode once.
	 */
	public static void init2(boolean requestTestAds) {
		CcUtilsAds.requestTestAds = requestTestAds;
		
		adViewUpdateTask = new AdViewUpdaterTask();
		
		updater.post(new AdRequestUpdateTask());
		
		float fH = screenSize.y;
		
		float tallAspectRatio = 1.5f;
		
		// Tall enough screens keep the ad above the game view instead of overlapping it
		fH -= (admobSize.getHeight() * density);
		
		// Example: 1080x1920 at density 3 gives a 150-pixel banner, fH = 1770 and ratio 1.64, so
		// the offset is used; 1920x1080 gives fH = 930 and ratio 0.48, so it is not.
		float aspectRatio =  fH /
						  screenSize.x;
		
		ignoreAdOffset = aspectRatio >= tallAspectRatio;
		
		if (isReleaseBuild == false) {

			Log.i("CcUtils Ads",
				  "" + (ignoreAdOffset ? "" : "Not ") +
				  "ignoring Ad Offset for the game");
		}
	}
	
	public static boolean shouldIgnoreAdOffset() {
		return (ignoreAdOffset);
	}
	
	public static native void informAdOffset(int finalY);
	public static native String adKey();
	
	/**
	 * Converts the ad size from dp to pixels; with no view it falls back to BANNER, the same size
	 * admobSize starts with.
	 */
	public static Point getAdSize() {
		return (
				new Point(
						  (int)
				          (((admobView != null) ? admobSize : AdSize.BANNER).getWidth()*density),
						  (int)
						  (((admobView != null) ? admobSize : AdSize.BANNER).getHeight()*density)));
	}
	
	public static void addAdView(View view) {
		Point adSize = getAdSize();
		
		activity.addContentView(view,
								new ViewGroup.LayoutParams(adSize.x,
														   adSize.y));
	}
	
	public static void removeAdView(View view) {
		if (view.getParent() != null)
			((ViewGroup)view.getParent()).removeView(view);
	}

	/**
	 * Leaves admobView null, so the still-repeating AdRequestUpdateTask skips loading until
	 * initAdmob runs again.
	 */
	public static void deinitAds() {
		if (admobView != null) {
			if (admobView.getParent() != null)
				((ViewGroup)admobView.getParent()).removeView(admobView);

			admobView.destroy();
			admobView = null;
		}
		
		showingAd = false;
		hasAd = false;
	}
	
	static boolean requestTestAds = false;
	static AdView admobView = null;
	
	static AdmobHandler admobHandler = null;
	
	static class AdmobHandler extends AdListener {
		@Override
		public void onAdClosed() {
			synchronized(activity) {
				pendingDismissedScreen = true;
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			Log.d("CcUtils Ads",
				  "Failed to receive Ad from '" +
				  activeAdView() + "'");
			
			synchronized(activity) {
				
				hasAd = false;
				pendingAdFailed = true;
				hideAds();
			}
		}

		@Override
		public void onAdOpened() {
			synchronized(activity) {
				pendingPresentedScreen = true;
			}
		}

		@Override
		public void onAdLoaded() {
			
			Log.d("CcUtils Ads",
				  "Received Ad from '" +
				  activeAdView() + "'");
			
			synchronized(activity) {
				hasAd = true;
			}
		}
	}

	static AdSize admobSize = AdSize.BANNER;
	
	/**
	 * Runs on the updater thread via startAds; the view starts GONE and becomes visible only
	 * through showAds.
	 */
	public static void initAdmob() {
		admobSize =	AdSize.BANNER;
		
		admobView = new AdView(activity);
		
		admobView.
		setFocusable(true);
		
		admobView.
		setFocusableInTouchMode(true);
		
		admobView.
		setVisibility(View.GONE);

		admobView.setAdSize(
				      admobSize);
		
		admobView.
		setAdUnitId(adKey());

		admobHandler = new AdmobHandler();

		admobView.
		setAdListener(admobHandler);
		
		addAdView(admobView);
	}
	
	public static boolean isAdLoaded() {
		synchronized(activity) {
			return(hasAd);
		}
	}

	/**
	 * Reads and clears the flag in one locked step, so each close is reported once.
	 */
	public static boolean hasPendingAdDismissedScreen() {
		synchronized(activity) {
			
			if (pendingDismissedScreen) {
				
				pendingDismissedScreen = false;
				
				return(true);
			}
			
			return(false);
		}
	}

	public static boolean hasPendingAdPresentedScreen() {
		synchronized(activity) {
			
			if (pendingPresentedScreen) {
				
				pendingPresentedScreen = false;
				
				return(true);
			}
			
			return(false);
		}
	}

	public static boolean hasPendingAdFailed() {
		synchronized(activity) {
			
			if (pendingAdFailed) {
				
				pendingAdFailed = false;
				
				return(true);
			}
			
			return(false);
		}
	}
	
	static class AdRequestUpdateTask implements Runnable {

		@Override
		public void run() {
			if (admobView != null) {
				AdRequest adRequest = null;
				
				// Test requests name a fixed list of device identifiers.
				if (requestTestAds) {
					adRequest =	new AdRequest.
								Builder().
								addTestDevice("ED9C81EDB47AE2FA9CBFEE56B1A9C8B6").
								addTestDevice("79F34288284A3F967F511DE3AE814020").
								addTestDevice("D12838BC5042594E6FED3FA1EAF2A0D3").
								addTestDevice("D169449CA9049EF33EE60235A9C559FF").
								addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
								build();
				}
				else {
					adRequest =	new AdRequest.
									Builder().
									build();
				}
				
				admobView.loadAd(adRequest);
			}
			
			updater.removeCallbacks(this);
			// Removing first keeps a single pending copy; the reload repeats every 60 s in release
			// builds and every 30 s otherwise.
			updater.postDelayed(this, isReleaseBuild ? 60000 : 30000);
		}
	};
	
	/**
	 * Descends through FrameLayout and GestureOverlayView containers and returns the description
	 * of the first other view; an empty string means nothing was found in that branch.
	 */
	static String activeAdViewRecursive(View theView) {
		
		if (	(theView instanceof FrameLayout) ||
			    (theView instanceof GestureOverlayView)) {
			
			for (int c = 0; c < ((ViewGroup)theView).getChildCount(); ++c) {
				
				String s = activeAdViewRecursive(
							  ((ViewGroup)theView).getChildAt(c));
				
				if (s.length() > 0) {
					return(s);
				}
			}
			
			return("");
		}
		
		return(theView.toString());
	}
	
	/**
	 * Used only for log text; returns "(Unknown)" when no child view yields a description.
	 */
	static String activeAdView() {
		
		for (int c = 0; c < admobView.getChildCount(); ++c){
			
			String s = activeAdViewRecursive(
						  admobView.getChildAt(c));
			
			if (s.length() > 0)
				return(s);
		}
		
		return("(Unknown)");
	}
	
	/**
	 * Posting keeps view creation on the updater's thread.
	 */
	public static void startAds() {
		updater.post(new Runnable() {

			public void run() {
				CcUtilsAds.initAdmob();
			}
		});
	}

	/**
	 * hideAds itself posts the update task, so that task runs after deinitAds and finds admobView
	 * null.
	 */
	public static void stopAds() {
		updater.post(new Runnable() {

			public void run() {
				CcUtilsAds.hideAds();
				CcUtilsAds.deinitAds();
			}
		});
	}

	public static void showAds() {
		// Calling showAds twice without a hide in between trips this assertion.
		Assert(!showingAd);

		synchronized(activity) {
			adOperation = ADOP_SHOW;
			updater.post(adViewUpdateTask);
		}
	}

	public static void hideAds() {
		// Queues nothing when the ad is hidden and no show is pending.
		if (showingAd || adOperation == ADOP_SHOW) {

			synchronized(activity) {
				// A show that has not run yet is cancelled instead of undone.
				adOperation = showingAd ? ADOP_HIDE : ADOP_NONE;
				updater.post(adViewUpdateTask);
			}
		}
	}

	/**
	 * These lifecycle hooks do nothing; only onDestroy releases the view.
	 */
	public static void onPause(){}
	public static void onResume(){}
	public static void onStop(){}
	
	public static void onDestroy() {
		if (admobView != null) {
			admobView.destroy();
			admobView = null;
		}
	}
}
