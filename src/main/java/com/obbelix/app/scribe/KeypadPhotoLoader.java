/*
 * Loads a keypad row's photo in the background. It resolves the row's phone number to a contact
 * id, opens that contact's photo stream and decodes it. If there is no stream, it falls back to
 * the theme's default drawable, then to the app's own. The bitmap is applied only if the holder
 * still shows the position the loader was started for.
 */
package com.obbelix.app.scribe;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

class KeypadPhotoLoader extends AsyncTask<Object, Object, Bitmap> {
	private int position;
	final KeypadCursorAdapter adapter;
	private KeypadViewHolder holder;
	private String number;
	
	public KeypadPhotoLoader(KeypadCursorAdapter adapter, int position, KeypadViewHolder holder, String number) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
		this.number = number;
	}
	
	protected Bitmap loadPhoto(Object... params) {
		ContactLookup lookup = new ContactLookup(adapter.context);
		// The contact id comes from the row's phone number, read on the UI thread, since these rows
		// hold phone numbers.
		String contactId = lookup.getContactId(number);
		// A separate ContactLookup is created for the photo query.
		lookup = new ContactLookup(adapter.context);
		InputStream inputStream = lookup.getPhotoStream(Long.parseLong(contactId));
		Bitmap photo;
		if(inputStream != null)
			photo = BitmapFactory.decodeStream(inputStream);
		else {
			try {
				photo = BitmapFactory.decodeResource(adapter.resources.getThemeResources(), adapter.resources.getThemeResourceId(R.drawable.main_list_contact_photo, "drawable"));
			} catch (PackageManager.NameNotFoundException e) {
				photo = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.main_list_contact_photo);
			}
			// decodeResource returns null when a resource can't be decoded, so the app's drawable
			// covers a theme resource that fails to decode.
			if(photo == null) photo = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.main_list_contact_photo);
		}
		return photo;
	}
	
	protected void showPhoto(Bitmap photo) {
		// position was captured when the loader started. If the holder has since been rebound to
		// another row, the photo is dropped.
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
