package com.obbelix.app.scribe;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
	final KeypadFragment owner;

	HideAnimationListener(KeypadFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is set true at the end even though this listener is named for hiding; isShown
		// follows this listener, not the name.
		owner.isShown = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Tap-to-show listeners are detached so tapping the label or input does nothing while this
		// animation runs.
		owner.backgroundLabel.setOnClickListener(null);
		owner.numberField.setOnClickListener(null);
	}
}
