/*
 * Lists the device contacts that have a phone number, sorted by display name, with a search field
 * that filters the list and a button that adds a new contact. onCreateView runs the query, builds
 * the adapter and wires up helper listeners and a local broadcast receiver. Those helpers all act
 * directly on this fragment's package-visible fields, so every one of those fields must be set in
 * onCreateView before any helper runs. The "contacts_prefs" store is shared between them: onPause
 * saves the scroll position for the "reload_list" path to restore, and onDestroyView wipes the
 * whole store.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactsFragment extends Fragment {

    /**
     * Kept in a field so the same instance can be removed in onDestroyView; it is attached only
     * when the first query returns at least one row.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    private View.OnClickListener newClickListener = new NewContactListener(this);

    /**
     * One receiver instance is registered for five actions, and the single unregisterReceiver call
     * in onDestroyView removes it from all of them.
     */
    private BroadcastReceiver contactsReceiver = new ContactsReceiver(this);

    EditText searchField;
    TextView emptyView;
    SharedPreferences contactsPrefs;
    ThemeResources resourceHelper;
    /**
     * ContactsReceiver closes and replaces this cursor on "reload_list", and SearchTextWatcher
     * filters whatever cursor is stored here at the time the text changes.
     */
    public Cursor cursor;
    ContactsCursorAdapter adapter;
    ListView listView;
    private ImageButton newButton;

    /**
     * PROJECTION and VIEW_IDS pair up by index: the DISPLAY_NAME column is bound to the tvName
     * view of each row, so both arrays must keep the same length.
     */
    static final String[] PROJECTION = new String[]{ContactsContract.Contacts.DISPLAY_NAME};

    static final int[] VIEW_IDS = new int[]{R.id.tvName};

    /**
     * Package-visible because ContactsReceiver and ListScrollListener call it; it does nothing
     * when no view in the activity has focus.
     */
    final void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called only from onResume, right after the search field has requested focus, so the focused
     * view is normally the search field.
     */
    private void showKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get contacts prefs...
        contactsPrefs = getActivity().getSharedPreferences("contacts_prefs", Context.MODE_PRIVATE);

        //registering broadcast receivers...
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("remove_focus"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("hide_contact_menu_prev")); //hide prev
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("hide_keyboard"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("reload_list"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("is_last_item_clicked"));

        // The list and its background are looked up through ThemeResources, while the empty view,
        // search field and new button use plain findViewById on the inflated layout.
        resourceHelper = new ThemeResources(getActivity());
        View view = resourceHelper.inflateThemeLayout(R.layout.contacts_fragment);

        listView = (ListView) resourceHelper.findThemeView(view, R.id.lvContacts, "id");
        RelativeLayout bg = (RelativeLayout) resourceHelper.findThemeView(view, R.id.rlBg, "id");
        bg.setBackground(resourceHelper.getThemeDrawable(R.drawable.contacts_bg_patern_repeat));
        emptyView = view.findViewById(R.id.tvNoContacts);
        searchField = view.findViewById(R.id.etContactsSearch);
        newButton = view.findViewById(R.id.btnNew);

        newButton.setOnClickListener(newClickListener);

        listView.setOnScrollListener(new ListScrollListener(this));

        // Get a cursor with all people that have a phone number
        cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC ");

        // HAS_PHONE_NUMBER alone is the selection, so a contact passes when that column is
        // nonzero. moveToFirst returning false means no contacts at all, and in that case the
        // empty message is shown instead of the list.
        if (cursor.moveToFirst()) {
            // Set visibility to gone
            emptyView.setVisibility(View.GONE);

            // Create cursor adapter using the cursor pointing to all people and the
            // mapping to UI elements
            adapter = new ContactsCursorAdapter(
                    getActivity(), R.layout.contacts_list_row, cursor, PROJECTION, VIEW_IDS, 0);
            listView.setAdapter(adapter);
            // The watcher is added only in this branch, and "reload_list" never adds it, so a view
            // that starts with no contacts never reacts to search text.
            searchField.addTextChangedListener(searchWatcher);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
        }

        searchField.setOnTouchListener(new ListTouchListener(this));

        return view;
    }

    @Override
    public void onResume() {
        // Non-empty text here means a search was in progress when the screen was left, so focus
        // and the keyboard are brought back for it.
        if (!searchField.getText().toString().equals("")) {
            //when resumed with search text, request focus and show keyboard
            searchField.requestFocus();
            showKeyboard();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor editor = contactsPrefs.edit();
        // Save current index and top position
        editor.putInt("list_index", listView.getFirstVisiblePosition());
        View view = listView.getChildAt(0);
        // The offset is taken relative to the list padding, and setSelectionFromTop in
        // ContactsReceiver uses it to restore a partly scrolled row. For example, a top of 5 with
        // 10 padding stores -5; an empty list stores 0.
        editor.putInt("list_top_pos", (view == null) ? 0 : view.getTop() - listView.getPaddingTop());
        // commit writes synchronously, so the position is already stored by the time the fragment
        // is paused.
        editor.commit();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        searchField.removeTextChangedListener(searchWatcher);
        hideKeyboard();
        SharedPreferences.Editor editor = contactsPrefs.edit();
        // Clears every key, including the selection positions and click flags, so the next view
        // starts without stale state from this one.
        editor.clear();
        editor.commit();
        //unregistering broadcast receivers...
        LocalBroadcastManager lbm = null;
        // The activity may already be detached here; in that case the receiver is left registered.
        if (getActivity() != null)
            lbm = LocalBroadcastManager.getInstance(getActivity());
        if (lbm != null)
            lbm.unregisterReceiver(contactsReceiver);
        //close cursor
        if (cursor != null)
            cursor.close();
        super.onDestroyView();
    }
}
