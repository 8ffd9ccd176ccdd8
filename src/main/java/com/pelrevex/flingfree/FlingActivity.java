package com.pelrevex.flingfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelrevex.CcUtils.CcUtils;
import com.pelrevex.CcUtils.Ads.CcUtilsAds;

/**
 * The game's start. A plain View stands in for the native renderer's game view; the game's native
 * code decides when the banner shows.
 */
public class FlingActivity extends Activity {
	
	static {
		System.loadLibrary("game");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View gameView = new View(this);
		setContentView(gameView);
		
		CcUtils.init(this, gameView);
		CcUtilsAds.init2(!CcUtils.isReleaseBuild);
		CcUtilsAds.startAds();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CcUtilsAds.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CcUtilsAds.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CcUtilsAds.onStop();
	}
	
	@Override
	protected void onDestroy() {
		CcUtilsAds.onDestroy();
		super.onDestroy();
	}
}
