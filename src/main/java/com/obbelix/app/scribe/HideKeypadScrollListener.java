package com.obbelix.app.scribe;

import android.widget.AbsListView;

class HideKeypadScrollListener implements AbsListView.OnScrollListener {
	/************************************************************************
	 * This listener hides the keypad when the list starts scrolling *
	 ************************************************************************/
	final KeypadFragment owner;

	HideKeypadScrollListener(KeypadFragment fragment) {
		owner = fragment;
	}

	/**
	 * Only changes of scroll state matter, so scroll positions are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, touch scroll or fling, hides the keypad, but only while it is shown,
		// so repeated scroll events do not restart the animation.
		if (scrollState != SCROLL_STATE_IDLE && owner.isShown) {
			// In this section we animate the keypad away every time we scroll
			// the list
			owner.keypadInclude.setY(0);
			owner.keypadInclude.startAnimation(owner.outAnimation);
		}
	}
}
