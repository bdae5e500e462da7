/*
 * Queries the Android contacts provider: it maps phone numbers to display names and contact ids,
 * names back to a number, and contact ids to phone lists and photo streams. Each method is
 * independent, needs only the Context given at construction, and opens and closes its own cursor.
 * The photo methods hand the caller an open stream or null.
 */
package com.obbelix.app.scribe;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactLookup {
    private Context context;

    public ContactLookup(Context c) {
        context = c;
    }

    //Access Contact photo file
    public InputStream getPhotoStream(long contactId) {
        // Reads the contact's thumbnail from the photo sub-directory as a blob wrapped in memory;
        // returns null when there is no row or the blob is null.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor photoCursor = context.getContentResolver().query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        try {
            if (photoCursor != null && photoCursor.moveToFirst()) {
                byte[] data = photoCursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }

        return null;
    }

    //Lookup name by number
    public String lookupContactName(String theNumber) {
        //no number given
        if (theNumber == null || theNumber.isEmpty()) {
            return null;
        }
        //Private number
        if (theNumber.startsWith("-")) {
            // A number starting with "-" is treated as withheld and mapped to the localized
            // private-number label instead of being looked up.
            return context.getResources().getString(R.string.incomming_number_private);
        }

        //encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(theNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        //query time
        androidx.loader.content.CursorLoader cursorLoader = new androidx.loader.content.CursorLoader(
                context, contactUri, projection, null, null, null);
        // loadInBackground runs the lookup synchronously on the calling thread, without a
        // LoaderManager.
        Cursor c = cursorLoader.loadInBackground();
        try {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            // Any failure while reading, including a null cursor, returns the number itself, so
            // callers then see the number as the name.
            return theNumber;
        } finally {
            if (c != null)
                c.close();
        }
        // No matching contact gives null, which CallLogUpdater treats as the contact having been
        // removed.
        return null;
    }

    /**
     * Returns one entry per phone row of the contact, in provider order, or an empty array when
     * there are none; a contact with mobile and work numbers gives two elements.
     */
    public String[] getContactPhoneNumbers(int contactId) {
        String[] numbers = {};
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
        if (c.moveToFirst()) {
            numbers = new String[c.getCount()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                c.moveToNext();
            }
            if (c != null)
                c.close();
        }
        if (c != null)
            c.close();
        return numbers;
    }

    //Load the full size contact photo by contact id
    public InputStream getDisplayPhoto(long contactId) {
        // Opens the full-size photo as a file stream that the caller must close; an IOException,
        // such as when there is no display photo, yields null.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        AssetFileDescriptor afd = null;
        FileInputStream fis = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            fis = afd.createInputStream();
        } catch (IOException e) {
        }
        return fis;
    }

    //Lookup number by a part of the contact name
    public String findNumberByName(String currentName) {
        // Matches the name as a substring with LIKE, so "Ann" also matches "Joanna", and returns
        // the number from the first matching row, or null.
        String currentNumber = null;
        String selection = "display_name like ?";
        String[] selectionArgs = new String[]{"%" + currentName + "%"};
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (c.moveToFirst()) {
            currentNumber = c.getString(0);
        }
        if (c != null) c.close();
        return currentNumber;
    }

    //contact id lookup
    public String getContactId(String number) {
        // Null, empty or withheld (leading "-") numbers get no lookup; otherwise the first
        // PhoneLookup match's id is returned as a string, or null.
        if (number == null || number.startsWith("-") || number.isEmpty()) {
            return null;
        }
        Cursor c;
        //fetch the contact id to look up for photo
        String[] projection = {ContactsContract.PhoneLookup._ID};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        c = context.getContentResolver().query(uri, projection, null, null, null);
        if (c.moveToFirst()) {
            String contactId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
            if (c != null) c.close();
            return contactId;
        }
        if (c != null) c.close();
        return null;
    }
}
