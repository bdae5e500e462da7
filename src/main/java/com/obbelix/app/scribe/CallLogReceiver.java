/*
 * Routes local broadcasts into CallLogFragment by action: hiding another row's rlBack panel,
 * reloading the current filter at its saved scroll offset, saving scroll state, and scrolling to a
 * clicked row or the playing row. Any other action, such as update_list, refreshes the adapter. It
 * reads and writes the fragment's callog_prefs and views directly, so it needs onCreateView to
 * have set them.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

class CallLogReceiver extends BroadcastReceiver {

    final CallLogFragment fragment;

    CallLogReceiver(CallLogFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A position extra absent from the bundle reads as 0 from getInt.
        if (intent.getAction().equals("hide_menu_prev") && intent.getExtras() != null) {

            int position = intent.getExtras().getInt("position");

            if (position != -1) {
                // The currently selected row keeps its panel; only a different row is hidden.
                if (position != fragment.callLogPrefs
                        .getInt("callog_selected_position_curr", -1)) {
                    // getChildAt counts visible children, so the first visible position is taken
                    // off; null when off screen.
                    View view=fragment.callLogList.getChildAt(position - fragment.callLogList.getFirstVisiblePosition());
                    if (view != null) {
                        // The themed layout's rlBack is tried first; a null result falls back to
                        // the id in the default row layout.
                        RelativeLayout rlBack=(RelativeLayout) fragment.resourceHelper
                                .findThemeViewNoFallback(
                                        view, R.id.rlBack, "id");

                        if (rlBack == null) {
                            rlBack=view
                                    .findViewById(R.id.rlBack);
                        }
                        rlBack.setVisibility(View.GONE);
                        fragment.adapter.notifyDataSetChanged();

                    } else {
                        // An off-screen row gets no direct change, only the adapter refresh.
                        fragment.adapter.notifyDataSetChanged();

                    }

                }
            }
        } else if (intent.getAction().equals("reload_list")) {
            SharedPreferences.Editor editor=fragment.callLogPrefs.edit();
            editor.putInt("callog_selected_position_curr", -1);
            editor.putInt("callog_selected_position_prev", -1);

            editor.commit();

            fragment.loadSelectedFilter(null);


            // Jumps back to the position saveScrollState last stored, e.g. from save_list_state or
            // onPause; with nothing stored both read 0, the top of the list.
            int index = fragment.callLogPrefs.getInt("list_index", 0);
            int top=fragment.callLogPrefs.getInt("list_top_pos", 0);
            fragment.callLogList.setSelectionFromTop(index, top);



        } else if (intent.getAction().equals("save_list_state")) {
            fragment.saveScrollState();
        } else if (intent.getAction().equals("is_last_item_clicked_callog")) {

            if (intent.getExtras() != null) {
                int position = intent.getExtras().getInt("position");

                if (position != -1) {
                    // Only a row at or above the last visible one is scrolled to, after 500 ms;
                    // e.g. position 12 with rows 3 to 12 showing scrolls, position 13 does not.
                    if (fragment.callLogList.getLastVisiblePosition() >= position) {
                        new Handler().postDelayed(
                                new SmoothScrollTask(this, position), 500);

                    }
                }
            }
        } else if (intent.getAction().equals("scroll_to_playing_pos")) {

            if (fragment.callLogPrefs.getBoolean("is_playing", false)) {
                fragment.scrollToPlayingPosition(fragment.callLogPrefs.getInt("playing_position", -1)
                );
            }

        } else {

            // Covers update_list; adapter stays null until a loader has bound one.
            if (fragment.adapter != null) {

                fragment.adapter.notifyDataSetChanged();
            }
        }
    }


}
