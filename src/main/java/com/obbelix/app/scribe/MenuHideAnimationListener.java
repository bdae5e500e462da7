/*
 * Hides a contact row's menu layout by setting it GONE once its slide-out ends. RowClickListener
 * reads that GONE state to decide whether the next tap opens the menu.
 */
package com.obbelix.app.scribe;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class MenuHideAnimationListener implements Animation.AnimationListener {

	private final RelativeLayout layout;
	final ContactsCursorAdapter adapter;
	
	MenuHideAnimationListener(ContactsCursorAdapter adapter, RelativeLayout layout) {
		this.adapter = adapter;
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
