/*
 * Reverses the lowered state of the keypad: the tap-to-show handlers are removed when the slide-in
 * starts, and isShown is set once it ends.
 */
package com.obbelix.app.scribe;

import android.view.animation.Animation;

class ShowKeypadAnimationListener implements Animation.AnimationListener {
	final KeypadFragment owner;

	ShowKeypadAnimationListener(KeypadFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The keypad counts as shown once the slide-in has ended.
		owner.isShown = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.backgroundLabel.setOnClickListener(null);
		owner.numberField.setOnClickListener(null);
	}
}
