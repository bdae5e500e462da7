/*
 * Opens the system contact editor with the call's number already filled in when a list row's
 * add-contact button is tapped. If no app can handle the insert intent, it shows a long toast
 * instead.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

class AddContactClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final String phoneNumber;

    AddContactClickListener(CallLogAdapter adapter, String phoneNumber) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, this.phoneNumber);
        // Checking resolveActivity first keeps startActivity from throwing
        // ActivityNotFoundException on devices that have no contacts app.
        if (intent.resolveActivity(this.adapter.context.getPackageManager()) != null) {
            this.adapter.context.startActivity(intent);
        } else {
            Toast.makeText(this.adapter.context, this.adapter.context.getResources().getString(R.string.no_activity_found), Toast.LENGTH_LONG).show();
        }
    }
}
