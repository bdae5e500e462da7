/*
 * Host stand-in for the phone's system contacts provider (authority "com.android.contacts",
 * ContactsContract), which Robolectric does not have. It keeps contacts, their phone numbers and
 * photos in an in-memory SQLite database and answers only what the app calls:
 * - Contacts.CONTENT_URI: the list (with HAS_PHONE_NUMBER and the "COLLATE LOCALIZED" order);
 * - Contacts/#/photo (Contacts.Photo.CONTENT_DIRECTORY): the contact's photo (Photo.PHOTO);
 * - Contacts/#/display_photo: the contact's display photo, by openAssetFileDescriptor;
 * - Phone.CONTENT_URI: the phone rows (Phone.NUMBER, CONTACT_ID, DISPLAY_NAME) by the app's
 *   selections, by contact id, by a LIKE on the number without dashes, by name;
 * - PhoneLookup.CONTENT_FILTER_URI/number: the contacts that have the number;
 * and the writes that a test or the start makes: insert a contact (DISPLAY_NAME) into
 * Contacts.CONTENT_URI, a phone number (CONTACT_ID, NUMBER) into Phone.CONTENT_URI, a photo
 * (Photo.PHOTO, also served as the display photo) into Contacts/#/photo; update and delete a
 * contact at Contacts/#. Each change notifies the observers of Contacts.CONTENT_URI.
 */
package com.obbelix.app.scribe.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int CONTACT_DISPLAY_PHOTO = 4;
    private static final int PHONES = 5;
    private static final int PHONE_LOOKUP = 6;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/" + Contacts.Photo.CONTENT_DIRECTORY, CONTACT_PHOTO);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/" + Contacts.Photo.DISPLAY_PHOTO, CONTACT_DISPLAY_PHOTO);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);

        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.HAS_PHONE_NUMBER + " INTEGER NOT NULL DEFAULT 0)");
        // normalized_number is the number without separators, what PhoneLookup compares.
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Phone.CONTACT_ID + " INTEGER NOT NULL, " + Phone.NUMBER + " TEXT, normalized_number TEXT)");
        db.execSQL("CREATE TABLE photos (contact_id INTEGER PRIMARY KEY, " + Contacts.Photo.PHOTO + " BLOB)");
        db.execSQL("CREATE VIEW phone_view AS SELECT phones._id AS _id, " + Phone.CONTACT_ID + ", "
                + Phone.NUMBER + ", normalized_number, " + Phone.DISPLAY_NAME
                + " FROM phones JOIN contacts ON contacts._id = phones." + Phone.CONTACT_ID);
        // PhoneLookup's _ID is the contact's id.
        db.execSQL("CREATE VIEW lookup_view AS SELECT " + Phone.CONTACT_ID + " AS _id, "
                + Phone.DISPLAY_NAME + ", " + Phone.NUMBER + " AS " + ContactsContract.PhoneLookup.NUMBER
                + ", normalized_number FROM phone_view");
        return true;
    }

    private static String contactId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private void notifyContactsChanged() {
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("photos", projection, "contact_id = ?", new String[]{contactId(uri)}, null, null, null);
            case PHONES:
                return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                // This needs an exact match on the number without separators; the system
                // PhoneLookup matches numbers loosely, so differing forms of one number can also
                // match.
                return db.query("lookup_view", projection, "normalized_number = ?",
                        new String[]{PhoneNumberUtils.stripSeparators(uri.getLastPathSegment())}, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted;
        switch (matcher.match(uri)) {
            case CONTACTS:
                // The system provider rejects inserts into Contacts.CONTENT_URI, since it builds
                // contacts from raw contacts; here such an insert creates the contact.
                inserted = ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
                break;
            case PHONES:
                ContentValues phone = new ContentValues(values);
                phone.put("normalized_number", PhoneNumberUtils.stripSeparators(values.getAsString(Phone.NUMBER)));
                inserted = ContentUris.withAppendedId(uri, db.insert("phones", null, phone));
                db.execSQL("UPDATE contacts SET " + Contacts.HAS_PHONE_NUMBER + " = 1 WHERE _id = ?",
                        new Object[]{values.getAsLong(Phone.CONTACT_ID)});
                break;
            case CONTACT_PHOTO:
                ContentValues photo = new ContentValues();
                photo.put("contact_id", Long.parseLong(contactId(uri)));
                photo.put(Contacts.Photo.PHOTO, values.getAsByteArray(Contacts.Photo.PHOTO));
                db.insertWithOnConflict("photos", null, photo, SQLiteDatabase.CONFLICT_REPLACE);
                inserted = uri;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyContactsChanged();
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != CONTACT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The selection and its arguments are ignored here and in delete; the system provider
        // applies them together with the id.
        int count = db.update("contacts", values, "_id = ?", new String[]{contactId(uri)});
        if (count > 0) {
            notifyContactsChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != CONTACT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] id = new String[]{contactId(uri)};
        db.delete("phones", Phone.CONTACT_ID + " = ?", id);
        db.delete("photos", "contact_id = ?", id);
        int count = db.delete("contacts", "_id = ?", id);
        if (count > 0) {
            notifyContactsChanged();
        }
        return count;
    }

    // The display photo is the stored photo, handed over as a file.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != CONTACT_DISPLAY_PHOTO) {
            throw new FileNotFoundException("Unknown URI " + uri);
        }
        Cursor c = db.query("photos", new String[]{Contacts.Photo.PHOTO}, "contact_id = ?",
                new String[]{contactId(uri)}, null, null, null);
        byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        if (data == null) {
            throw new FileNotFoundException("No display photo for " + uri);
        }
        File file = new File(getContext().getCacheDir(), "display_photo_" + contactId(uri));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the system provider returns a MIME type for each URI.
        return null;
    }
}
