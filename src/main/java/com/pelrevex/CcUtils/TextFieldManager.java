package com.pelrevex.CcUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Keeps the game's text-entry fields, the EditText views over the game view, in place when the game
 * view moves or changes its height.
 */
public class TextFieldManager {
	
	public static TextFieldManager Instance = new TextFieldManager();
	
	/**
	 * Call once the game view's layout params hold its new frame, before the next layout pass:
	 * each field keeps its place and height relative to the game view.
	 */
	public void rescaleTextFields() {
		View gameView = CcUtils.topView;
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) gameView.getLayoutParams();
		float scale = (float) frame.height / gameView.getHeight();
		ViewGroup content = (ViewGroup) gameView.getParent();
		
		for (int c = 0; c < content.getChildCount(); ++c) {
			View field = content.getChildAt(c);
			
			if (field instanceof EditText) {
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) field.getLayoutParams();
				
				layout.topMargin = frame.topMargin +
								   Math.round((field.getTop() - gameView.getTop()) * scale);
				layout.height = Math.round(field.getHeight() * scale);
				field.requestLayout();
			}
		}
	}
}
