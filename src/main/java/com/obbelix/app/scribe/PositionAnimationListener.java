/*
 * Listens to a keypad animation that lowers the keypad. When the animation starts, the fragment is
 * marked as hidden and the number field and background label get the show-keypad click handler;
 * when it ends, the keypad is placed partway down the screen.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;

class PositionAnimationListener implements Animation.AnimationListener {

	final KeypadFragment owner;

	PositionAnimationListener(KeypadFragment fragment) {
		owner = fragment;
	}

	/**
	 * Chooses a pixel allowance from the density bucket: 19 for low, 38 for high, and 25 for
	 * medium and every other density.
	 */
	private int densityOffset() {
		int y = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) owner.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(metrics);

		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW :
				y = 19;
				break;
			case DisplayMetrics.DENSITY_MEDIUM :
				y = 25;
				break;
			case DisplayMetrics.DENSITY_HIGH :
				y = 38;
				break;

			default :
				y = 25;
				break;
		}

		return y;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		/*****************************************************************
		 * When the animation ends we move the keypad to its lowered *
		 * position *
		 *****************************************************************/
		Display disp = owner.getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		int resY = size.y;
		int actionBarHeight = owner.getActivity().getActionBar()
				.getHeight();

		// For example, an 800-pixel-tall display with a 56-pixel action bar at high density gives
		// (800 - 56 - 38) * 0.57 = 402.42.
		owner.keypadInclude.setY((float) ((resY - actionBarHeight - densityOffset()) * 0.57));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Cleared at the start, so scrolling during the slide does not start the hide animation
		// again.
		owner.isShown = false;
		owner.backgroundLabel.setOnClickListener(owner.showKeypadListener);
		owner.numberField.setOnClickListener(owner.showKeypadListener);
	}
}
