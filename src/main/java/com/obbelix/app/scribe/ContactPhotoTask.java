/*
 * Loads a caller's contact photo off the UI thread, caches it on the adapter under the phone
 * number, and then redraws the list. The raw AsyncTask callbacks only cast their arguments and
 * forward them to loadBitmap and onBitmapLoaded. A themed placeholder is decoded when the number
 * has no contact or the contact has no photo.
 */
package com.obbelix.app.scribe;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

class ContactPhotoTask extends AsyncTask {

    final CallLogAdapter adapter;


    ContactPhotoTask(CallLogAdapter callLogAdapter) {
        this.adapter = callLogAdapter;
    }

    /**
     * Only numbers[0] is used. The fallback placeholder is cached under that number as well, so a
     * number without a photo still gets a bitmap entry.
     */
    protected Bitmap loadBitmap(String... numbers) {
        Bitmap bitmap = null;
        String contactId = new ContactLookup(this.adapter.context).getContactId(numbers[0]);
        InputStream photoStream = null;
        if (contactId != null) {
            photoStream = new ContactLookup(this.adapter.context).getPhotoStream(Long.parseLong(contactId));
        }
        if (photoStream != null) {
            bitmap = BitmapFactory.decodeStream(photoStream);
        } else {
            // The themed placeholder is tried first. A missing theme package
            // (NameNotFoundException) or a null decode result both fall back to the app's own
            // drawable.
            try {
                bitmap = BitmapFactory.decodeResource(this.adapter.resources.getThemeResources(), this.adapter.resources.getThemeResourceId(R.drawable.main_list_contact_photo, "drawable"));
            } catch (PackageManager.NameNotFoundException e) {
                bitmap = BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.main_list_contact_photo);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.main_list_contact_photo);
            }
        }
        this.adapter.cacheBitmap(numbers[0], bitmap);
        return bitmap;
    }

    protected void onBitmapLoaded(Bitmap result) {
        // Redraws the list on the UI thread so rows can read the bitmap that was just cached in
        // the background.
        this.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadBitmap((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onBitmapLoaded((Bitmap) result);
    }
}
