/*
 * Drives FlingActivity under Robolectric and checks the ad layer through CcUtilsAds: the state
 * that start fills, the reload period in debug and release builds, banner placement on tall and
 * short screens, one-shot event flags and teardown. Tests move the main looper's clock with idle,
 * so posted loads, shows and hides run at points each test chooses. Ads come from the AdView stub,
 * which posts a placeholder ad or a failure and fetches nothing.
 */
package com.pelrevex.CcUtils.Ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.pelrevex.flingfree.FlingActivity;
import com.pelrevex.flingfree.Manifest;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.manifest.AndroidManifest;

@RunWith(RobolectricTestRunner.class)
public class CcUtilsAdsTest {
	/**
	 * 360 by 640 dp at xxhdpi (3 px per dp) makes the screen 1080 px wide and the 50 dp banner 150
	 * px tall, the numbers the tall-screen test asserts.
	 */
	static final String TALL = "w360dp-h640dp-xxhdpi";
	
	ActivityController<FlingActivity> game;
	
	/**
	 * The ad state is static and outlives each test's activity, so it is cleared before every
	 * test.
	 */
	@Before
	public void clearAdsOfEarlierTests() {
		CcUtilsAds.deinitAds();
	}
	
	FlingActivity start(boolean debuggable) {
		// Setting the flag before the activity is built makes CcUtils.init see a debuggable build,
		// so isReleaseBuild is false and FlingActivity passes true to init2.
		if (debuggable)
			RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		game = Robolectric.buildActivity(FlingActivity.class).setup();
		// Runs main-looper work that is already due without moving the clock, so no timed load has
		// happened yet.
		idle(0);
		return game.get();
	}
	
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
	
	static ViewGroup content() {
		return CcUtilsAds.activity.findViewById(android.R.id.content);
	}
	
	@Test
	public void startFillsCcUtilsAndAddsTheBannerGone() {
		FlingActivity activity = start(false);
		
		assertSame(activity, CcUtilsAds.activity);
		assertSame(content().getChildAt(0), CcUtilsAds.topView);
		assertEquals(new Point(320, 470), CcUtilsAds.screenSize);
		assertEquals(1f, CcUtilsAds.density, 0f);
		assertSame(Looper.getMainLooper(), CcUtilsAds.updater.getLooper());
		assertTrue(CcUtilsAds.isReleaseBuild);
		assertFalse(CcUtilsAds.requestTestAds);
		assertSame(content(), CcUtilsAds.admobView.getParent());
		assertEquals(View.GONE, CcUtilsAds.admobView.getVisibility());
	}
	
	@Test
	public void debugBuildLoadsTestAdsEveryThirtySeconds() {
		start(true);
		assertFalse(CcUtilsAds.isAdLoaded());
		
		idle(30);
		assertTrue(CcUtilsAds.isAdLoaded());
		View ad = CcUtilsAds.admobView.getChildAt(0);
		// The stub shows "Test Ad" only when the request names a test device.
		assertEquals("Test Ad", ((TextView) ad).getText());
		
		idle(30);
		// A new TextView replaces the old one at the second 30-second mark, so the reload repeats.
		assertNotSame(ad, CcUtilsAds.admobView.getChildAt(0));
	}
	
	@Test
	public void releaseBuildLoadsRealAdsEveryMinute() {
		start(false);
		// 59 seconds is one short of the release period, and the next second brings the first
		// load.
		idle(59);
		assertFalse(CcUtilsAds.isAdLoaded());
		
		idle(1);
		assertTrue(CcUtilsAds.isAdLoaded());
		assertEquals("Ad", ((TextView) CcUtilsAds.admobView.getChildAt(0)).getText());
	}
	
	// The README's run
	@Test
	@Config(qualifiers = TALL)
	public void showAndHideMoveTheGameViewAndItsTextFieldsOnTallScreens() {
		start(true);
		idle(30);
		View gameView = CcUtilsAds.topView;
		int height = gameView.getHeight();
		EditText field = new EditText(CcUtilsAds.activity);
		FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(600, 150);
		place.topMargin = 300;
		content().addView(field, place);
		idle(0);
		
		CcUtilsAds.showAds();
		idle(0);
		assertEquals(View.VISIBLE, CcUtilsAds.admobView.getVisibility());
		assertEquals(150, gameView.getTop());
		assertEquals(height - 150, gameView.getHeight());
		assertEquals(new Point(1080, height - 150), CcUtilsAds.screenSize);
		// The expected values scale the field's offset and height by (height - 150) / height and
		// add the 150 px shift. For a 1920 px view the scale is 1770/1920, so top 300 becomes 150
		// + 277 = 427 and height 150 becomes 138.
		assertEquals(150 + Math.round(300f * (height - 150) / height), field.getTop());
		assertEquals(Math.round(150f * (height - 150) / height), field.getHeight());
		
		CcUtilsAds.hideAds();
		idle(0);
		assertEquals(View.GONE, CcUtilsAds.admobView.getVisibility());
		assertEquals(0, gameView.getTop());
		assertEquals(height, gameView.getHeight());
		assertEquals(new Point(1080, height), CcUtilsAds.screenSize);
		// Scaling back after the hide rounds to the field's first place and size.
		assertEquals(300, field.getTop());
		assertEquals(150, field.getHeight());
	}
	
	// Also the banner over the game view on screens that aren't tall
	@Test
	public void adSizeIsInPixelsAndOffsetModeNeedsATallScreen() {
		start(false);
		int height = CcUtilsAds.topView.getHeight();
		// The banner size comes back in pixels, here 320 by 50 dp at density 1. This screen is not
		// tall, so the banner covers the game view instead of pushing it down.
		assertEquals(new Point(320, 50), CcUtilsAds.getAdSize());
		assertFalse(CcUtilsAds.shouldIgnoreAdOffset());
		
		CcUtilsAds.showAds();
		idle(0);
		assertEquals(View.VISIBLE, CcUtilsAds.admobView.getVisibility());
		assertEquals(0, CcUtilsAds.topView.getTop());
		assertEquals(height, CcUtilsAds.topView.getHeight());
	}
	
	@Test
	public void openedAndClosedAdsAreEachReportedOnce() {
		start(true);
		idle(30);
		assertFalse(CcUtilsAds.hasPendingAdPresentedScreen());
		assertFalse(CcUtilsAds.hasPendingAdDismissedScreen());
		
		// The stub's click calls onAdOpened and then onAdClosed at once, so both flags are set
		// before either is read.
		CcUtilsAds.admobView.getChildAt(0).performClick();
		assertTrue(CcUtilsAds.hasPendingAdPresentedScreen());
		// Each query clears its flag, so a second read is false until a new event comes.
		assertFalse(CcUtilsAds.hasPendingAdPresentedScreen());
		assertTrue(CcUtilsAds.hasPendingAdDismissedScreen());
		assertFalse(CcUtilsAds.hasPendingAdDismissedScreen());
	}
	
	@Test
	public void failedLoadIsReportedOnceAndHidesTheBanner() {
		start(true);
		idle(30);
		CcUtilsAds.showAds();
		idle(0);
		assertFalse(CcUtilsAds.hasPendingAdFailed());
		
		// With no unit id, the next timed load reports onAdFailedToLoad instead of placing an ad.
		CcUtilsAds.admobView.setAdUnitId(null);
		idle(30);
		assertFalse(CcUtilsAds.isAdLoaded());
		assertEquals(View.GONE, CcUtilsAds.admobView.getVisibility());
		assertTrue(CcUtilsAds.hasPendingAdFailed());
		assertFalse(CcUtilsAds.hasPendingAdFailed());
	}
	
	@Test
	@Config(qualifiers = TALL)
	public void hideAdsWhenNothingShowsOrBeforeTheShowRunsDoesNothing() {
		start(false);
		int height = CcUtilsAds.topView.getHeight();
		
		CcUtilsAds.hideAds();
		idle(0);
		assertEquals(0, CcUtilsAds.topView.getTop());
		assertEquals(height, CcUtilsAds.topView.getHeight());
		
		CcUtilsAds.showAds();
		// The show is still only queued when hideAds is called; after idle the game view keeps its
		// full height.
		CcUtilsAds.hideAds();
		idle(0);
		assertEquals(height, CcUtilsAds.topView.getHeight());
	}
	
	@Test(expected = AssertionError.class)
	public void secondShowAdsWhileShowingFails() {
		start(false);
		CcUtilsAds.showAds();
		idle(0);
		// The first show has already run, so a second call while showing throws an AssertionError.
		CcUtilsAds.showAds();
	}
	
	@Test
	public void adViewsJoinTheContentAtBannerSizeAndLeaveIt() {
		start(false);
		View view = new View(CcUtilsAds.activity);
		
		CcUtilsAds.addAdView(view);
		assertSame(content(), view.getParent());
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);
		
		CcUtilsAds.removeAdView(view);
		assertNull(view.getParent());
	}
	
	@Test
	public void stopAdsHidesRemovesAndDestroysTheAdView() {
		start(true);
		idle(30);
		CcUtilsAds.showAds();
		idle(0);
		View adView = CcUtilsAds.admobView;
		
		CcUtilsAds.stopAds();
		idle(0);
		assertNull(CcUtilsAds.admobView);
		assertNull(adView.getParent());
		assertFalse(CcUtilsAds.showingAd);
		assertFalse(CcUtilsAds.isAdLoaded());
	}
	
	@Test
	public void activityDestroyDestroysTheAdView() {
		start(false);
		
		// Destroying the activity reaches FlingActivity.onDestroy, which calls
		// CcUtilsAds.onDestroy.
		game.pause().stop().destroy();
		assertNull(CcUtilsAds.admobView);
	}
	
	@Test
	public void manifestDeclaresThePermissionAndLaunchesTheGame() throws Exception {
		// The path is relative to the test's working directory, so this test must run from the
		// module root.
		AndroidManifest manifest =
				new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
		
		assertEquals("com.pelrevex.flingfree", manifest.getPackageName());
		assertTrue(manifest.getPermissions().containsKey(Manifest.permission.C2D_MESSAGE));
		assertTrue(manifest.getUsedPermissions().contains(Manifest.permission.C2D_MESSAGE));
		assertTrue(manifest.getActivityData(FlingActivity.class.getName()).getIntentFilters()
						   .get(0).getCategories().contains("android.intent.category.LAUNCHER"));
	}
}
