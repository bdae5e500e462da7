/*
 * Lets the options button open the filter spinner's dropdown by simulating a click on the spinner.
 */
package com.obbelix.app.scribe;

import android.view.View;

class SpinnerOpenListener implements View.OnClickListener {

    final CallLogFragment fragment;

    SpinnerOpenListener(CallLogFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
       fragment.filterSpinner.performClick();
    }
}
