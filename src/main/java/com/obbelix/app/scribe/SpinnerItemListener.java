/*
 * Starts a fresh load whenever a filter is chosen, resetting paging and selection, then returns to
 * the playing row if a recording is playing.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final CallLogFragment fragment;

    SpinnerItemListener(CallLogFragment fragment){
        this.fragment = fragment;


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

        // Every filter change starts from the first page of 50 with no selected row.
        SharedPreferences.Editor editor = fragment.callLogPrefs.edit();
        editor.putInt("callog_selected_position_curr", -1);
        editor.putInt("callog_selected_position_prev", -1);
        editor.putInt("rows_loaded", 50);
        editor.commit();

        // The footer is added back first; the loader removes it when every matching row fits.
        fragment.callLogList.addFooterView(fragment.footerView);

        // Positions match the spinner order; any other position loads nothing.
        switch (position) {
            case 0:
                fragment.loadAllCalls(0);
                break;
            case 1:
                fragment.loadRecordings(0);

                break;
            case 2:
                fragment.loadFavorites(0);
                break;
        }

        // The loaders bind synchronously, so the one-second delayed scroll acts on the newly
        // loaded list.
        if (fragment.callLogPrefs
                .getBoolean("is_playing", false)) {
            int recordPlayingPosition = fragment.callLogPrefs
                    .getInt("playing_position", -1);
            fragment.scrollToPlayingPosition(recordPlayingPosition);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
