/*
 * Grows the page size by 50 when the footer button is pressed and reloads the current filter,
 * keeping the list at the button's position.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.view.View;

class LoadMoreListener implements View.OnClickListener {

    final CallLogFragment fragment;

    LoadMoreListener(CallLogFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        // An unset rows_loaded counts as 50, so the first press stores 100.
        int addedUp = fragment.callLogPrefs.getInt("rows_loaded", 50)+50;

        SharedPreferences.Editor editor = fragment.callLogPrefs.edit();
        editor.putInt("callog_selected_position_curr", -1);
        editor.putInt("rows_loaded", addedUp);
        editor.commit();

        fragment.loadSelectedFilter(v);

    }
}
