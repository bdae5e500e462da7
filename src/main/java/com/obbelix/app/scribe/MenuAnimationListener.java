/*
 * Hides a row's menu layout once its slide-out animation finishes. The start and repeat callbacks
 * do nothing.
 */
package com.obbelix.app.scribe;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class MenuAnimationListener implements Animation.AnimationListener {

    final ItemClickListener owner;
    private final RelativeLayout menuLayout;

    MenuAnimationListener(ItemClickListener owner, RelativeLayout menuLayout) {
        this.owner = owner;
        this.menuLayout = menuLayout;
    }

    public void onAnimationEnd(Animation animation) {
        // Because visibility changes only at the end, the menu stays drawn for the whole
        // slide-out.
        this.menuLayout.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
