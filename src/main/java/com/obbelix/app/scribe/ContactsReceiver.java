/*
 * Handles the local broadcasts aimed at the contacts screen by changing ContactsFragment's fields
 * directly. "hide_contact_menu_prev" collapses the rlBack panel of a previously selected row.
 * "remove_focus" and "hide_keyboard" drop the search focus and the keyboard. "reload_list" runs
 * the contacts query again and resets the selection state in contacts_prefs.
 * "is_last_item_clicked" scrolls to a given row after a delay. The first action is handled on its
 * own branch, and the others are each tested in turn in the else branch.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RelativeLayout;

class ContactsReceiver extends BroadcastReceiver {

    final ContactsFragment fragment;

    ContactsReceiver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("hide_contact_menu_prev")) {
            //hide the menu of the previously selected row
            int pos = intent.getExtras().getInt("position");
            // -1 in the "position" extra means there is no previous row to collapse.
            if (pos != -1) {
                //skip when the previous position is the currently selected one
                int prevPos = fragment.contactsPrefs.getInt("contacts_selected_position_curr", -1);
                if (pos != prevPos) {
                    // getChildAt takes an index among visible children, so the first visible
                    // position is taken off; null when off screen.
                    View row = fragment.listView.getChildAt(pos - fragment.listView.getFirstVisiblePosition());
                    // For example, position 12 with row 10 as the first visible one gives child
                    // index 2; a row scrolled out of view gives null, and then only the adapter is
                    // refreshed.
                    if (row != null) {
                        RelativeLayout rlBack;
                        // The themed lookup may find nothing, so the plain id lookup inside the
                        // row is used as the second choice.
                        rlBack = (RelativeLayout) fragment.resourceHelper.findThemeViewNoFallback(row, R.id.rlBack, "id");
                        if (rlBack == null) {
                            rlBack = row.findViewById(R.id.rlBack);
                        }
                        rlBack.setVisibility(View.GONE);
                        // Both branches notify the adapter so the rows are bound again; a row that
                        // is off screen is redrawn when it next scrolls in.
                        fragment.adapter.notifyDataSetChanged();
                    } else {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (intent.getAction().equals("remove_focus")) {
                if (fragment.searchField.isFocused()) {
                    fragment.searchField.clearFocus();
                }
            }
            if (intent.getAction().equals("hide_keyboard")) {
                fragment.hideKeyboard();
            }
            if (intent.getAction().equals("reload_list")) {
                //reload both cursor and adapter...
                fragment.searchField.setText("");
                if (fragment.getActivity() != null) {
                    if (fragment.cursor != null) {
                        fragment.cursor.close();
                    }
                    // Same query and sort order as onCreateView, so a reload shows the same set of
                    // contacts.
                    fragment.cursor = fragment.getActivity().getContentResolver()
                            .query(ContactsContract.Contacts.CONTENT_URI,
                                    null, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                                    null, ContactsContract.Contacts.DISPLAY_NAME
                                    + " COLLATE LOCALIZED ASC ");

                    // -1 means nothing is selected, which matches the checks made here and in
                    // ListTouchListener.
                    SharedPreferences.Editor editor = fragment.contactsPrefs.edit();
                    editor.putBoolean("is_new_contact_clicked", false);
                    editor.putBoolean("is_view_contact_clicked", false);
                    editor.putInt("contacts_selected_position_curr", -1);
                    editor.putInt("contacts_selected_position_prev", -1);
                    editor.commit();
                    if (fragment.cursor.moveToFirst()) {
                        fragment.emptyView.setVisibility(View.GONE);
                        fragment.adapter = new ContactsCursorAdapter(
                                fragment.getActivity(), R.layout.contacts_list_row, fragment.cursor, fragment.PROJECTION, fragment.VIEW_IDS, 0);
                        fragment.listView.setAdapter(fragment.adapter);
                    } else {
                        fragment.listView.setAdapter(null);
                        //in case there are no contacts show message to user.
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    // Restore previous position
                    fragment.listView.setSelectionFromTop(fragment.contactsPrefs
                            .getInt("list_index", 0), fragment.contactsPrefs
                            .getInt("list_top_pos", 0));
                }
            } else if (intent.getAction().equals("is_last_item_clicked")) {
                int pos = intent.getExtras().getInt("position");
                // The scroll is scheduled only when the row is at or above the last visible one:
                // with 14 as the last visible row, position 14 scrolls and position 15 does not.
                // The Handler posts to the current thread's looper after 500 ms.
                if (pos != -1 && fragment.listView.getLastVisiblePosition() >= pos) {
                    Handler handler = new Handler();
                    handler.postDelayed(new ScrollToPositionTask(this, pos), 500);
                }
            }
        }
    }

}
