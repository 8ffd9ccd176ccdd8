/*
 * Holds static state shared across the engine: the activity, its top view, the screen size in
 * pixels, the density and a main-looper handler. All of it is set by init from the activity's
 * display metrics. Before init runs, the references stay null and density is 1.
 */
package com.pelrevex.CcUtils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The engine's base class: the state its parts share, filled once by the game's start.
 */
public class CcUtils {
	
	public static Activity activity = null;
	public static View topView = null;
	public static Point screenSize = null;
	public static float density = 1;
	public static Handler updater = null;
	public static boolean isReleaseBuild = false;
	
	/** Release builds are those that aren't debuggable. */
	public static void init(Activity activity, View topView) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		CcUtils.activity = activity;
		CcUtils.topView = topView;
		screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
		density = metrics.density;
		updater = new Handler(Looper.getMainLooper());
		// A set FLAG_DEBUGGABLE bit makes the masked value non-zero, so a release build is one
		// that is not debuggable.
		isReleaseBuild = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}
	
	public static void Assert(boolean condition) {
		if (!condition)
			throw new AssertionError("CcUtils assertion failed");
	}
}
