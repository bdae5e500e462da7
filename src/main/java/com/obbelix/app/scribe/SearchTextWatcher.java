/*
 * Filters the contacts list as the search text changes. On each change it wraps the fragment's
 * current cursor in a FilteredCursor keyed on the DISPLAY_NAME column and installs a new adapter
 * built on it, or no adapter when nothing matches. It replaces fragment.adapter, which
 * ContactsReceiver and ListTouchListener later use.
 */
package com.obbelix.app.scribe;

import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ContactsFragment fragment;

    SearchTextWatcher(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // When user changed the Text
        String newText = String.valueOf(cs);
        FilteredCursor filteredCursor;
        if (newText != null) {
            // The column index is read from the unfiltered cursor, and the FilteredCursor is given
            // it together with the fragment and the text.
            filteredCursor = new FilteredCursor(fragment, fragment.cursor, newText,
                    fragment.cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if (filteredCursor.moveToFirst()) {
                fragment.adapter =
                        new ContactsCursorAdapter(fragment.getActivity(), R.layout.contacts_list_row, filteredCursor
                                , ContactsFragment.PROJECTION, ContactsFragment.VIEW_IDS, 0);
            } else {
                // When no row matches, the list gets a null adapter and shows no rows, while
                // emptyView stays as it was.
                fragment.adapter = null;
            }
        } else {
            fragment.adapter = null;
        }
        fragment.listView.setAdapter(fragment.adapter);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
