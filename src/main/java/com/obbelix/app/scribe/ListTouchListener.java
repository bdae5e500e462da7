/*
 * Attached to the search field; on every touch event it collapses the rlBack panel of the row
 * stored as currently selected in contacts_prefs and resets both stored selection positions to -1.
 * It returns false, so the EditText still handles the touch itself.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class ListTouchListener implements View.OnTouchListener {

    final ContactsFragment fragment;

    ListTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //when touching the search field, hide the menu of the selected row and reset the positions to -1
        View selectedRow = fragment.listView.getChildAt(fragment.contactsPrefs
                .getInt("contacts_selected_position_curr", -1) - fragment.listView.getFirstVisiblePosition());
        // With nothing selected, the stored -1 minus the first visible position is negative, and
        // getChildAt returns null for an index out of range. So the preferences are reset only
        // when the selected row is on screen.
        if (selectedRow != null) {
            RelativeLayout rlBack;
            rlBack = (RelativeLayout) fragment.resourceHelper.findThemeViewNoFallback(selectedRow, R.id.rlBack, "id");
            if (rlBack == null) {
                rlBack = selectedRow.findViewById(R.id.rlBack);
            }
            rlBack.setVisibility(View.GONE);
            fragment.adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = fragment.contactsPrefs.edit();
            editor.putInt("contacts_selected_position_prev", -1);
            editor.putInt("contacts_selected_position_curr", -1);
            editor.commit();
        }
        //don't consume the event
        return false;
    }

}
