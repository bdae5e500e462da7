/*
 * Handles the new-contact button. It stores "is_new_contact_clicked" in contacts_prefs with a
 * synchronous commit before opening the system screen for inserting a contact; ContactsReceiver
 * sets that flag back to false on "reload_list".
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.View;

class NewContactListener implements View.OnClickListener {

    final ContactsFragment fragment;

    NewContactListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = fragment.contactsPrefs.edit();
        editor.putBoolean("is_new_contact_clicked", true);
        editor.commit();
        //open the system "new contact" screen
        Intent intent = new Intent(android.content.Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        fragment.startActivity(intent);
    }

}
