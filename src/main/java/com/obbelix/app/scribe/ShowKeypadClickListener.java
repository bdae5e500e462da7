package com.obbelix.app.scribe;

import android.view.View;

/**
 * Listener that brings the keypad back into view.
 */
class ShowKeypadClickListener implements View.OnClickListener {

    final KeypadFragment fragment;

    ShowKeypadClickListener(KeypadFragment fragment)
    {
        this.fragment = fragment;
    }

    // Shows keypad
    @Override
    public void onClick(View v) {
        // Resets any vertical offset left by hiding before sliding the keypad in again.
        fragment.keypadInclude.setY(0);
        fragment.keypadInclude.startAnimation(fragment.inAnimation);

    }
}
