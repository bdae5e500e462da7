/*
 * Loads a contact's photo off the UI thread and puts it into a row's ImageView once done.
 * doInBackground fetches the photo stream by contact id; onPostExecute sets the bitmap only if the
 * holder still shows the same position.
 */
package com.obbelix.app.scribe;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

class ContactPhotoLoader extends AsyncTask<Object, Object, Bitmap> {
	private int position;
	final ContactsCursorAdapter adapter;
	private ContactsViewHolder holder;
	private long contactId;
	
	public ContactPhotoLoader(ContactsCursorAdapter adapter, int position, ContactsViewHolder holder, long contactId) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
		this.contactId = contactId;
	}
	
	protected Bitmap loadPhoto(Object... params) {
		// The contact id was read on the UI thread; the list's cursor is left to its binds.
		ContactLookup lookup = new ContactLookup(adapter.context);
		InputStream inputStream = lookup.getPhotoStream(contactId);
		Bitmap photo;
		// Fallback order: the photo stream first, then the theme package's default drawable. If
		// the theme resources can't be found, or decoding them gives null, the bundled
		// main_list_contact_photo is used.
		if(inputStream != null)
			photo = BitmapFactory.decodeStream(inputStream);
		else {
			try {
				photo = BitmapFactory.decodeResource(adapter.resources.getThemeResources(), adapter.resources.getThemeResourceId(R.drawable.main_list_contact_photo, "drawable"));
			} catch (PackageManager.NameNotFoundException e) {
				photo = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.main_list_contact_photo);
			}
			if(photo == null) photo = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.main_list_contact_photo);
		}
		return photo;
	}
	
	protected void showPhoto(Bitmap photo) {
		// Recycled views reuse the holder. A photo started for position 5 is dropped if the holder
		// has been rebound to position 12 in the meantime.
		if(this.holder.position == position)
			this.holder.photo.setImageBitmap(photo);
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		return this.loadPhoto(params);
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		this.showPhoto(result);
	}
	
}
