package com.obbelix.app.scribe;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Marks that a contact was opened for viewing, then opens the system contact screen.
 */
class ViewContactListener implements View.OnClickListener {

    final ContactsCursorAdapter adapter;
    private final int contactId;

    ViewContactListener(ContactsCursorAdapter adapter, int contactId) {
        this.adapter = adapter;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = adapter.contactsPrefs.edit();
        // commit writes synchronously, so the flag is stored before the contact screen opens.
        editor.putBoolean("is_view_contact_clicked", true);
        editor.commit();
        //open the system contact screen
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        adapter.context.startActivity(intent);
    }

}
