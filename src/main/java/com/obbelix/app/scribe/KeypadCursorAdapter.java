/*
 * Binds cursor rows of contact names and phone numbers to themed keypad list rows. Each bind
 * starts a KeypadPhotoLoader, which fills in the row's photo in the background.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeypadCursorAdapter extends SimpleCursorAdapter {
	
	Context context;
	Cursor cursor;
	/**
	 * Replaced on every getView call; it refers to the row currently being bound.
	 */
	private KeypadViewHolder holder;
	
	ThemeResources resources;
	
	public KeypadCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.cursor = c;
		resources = new ThemeResources(context);
	}

	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		// A fresh holder is made on each call, but for a recycled view it is replaced at once by
		// the holder stored in the tag. Only new views keep the fresh one.
		holder = new KeypadViewHolder();
		if(child == null) {
			child = resources.inflateThemeLayout(R.layout.keypad_list_row);
			holder.photo = (ImageView) resources.findThemeView(child, R.id.ivPhoto, "id");
			holder.frontLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlRow, "id");
			holder.photoBg = (ImageView) resources.findThemeView(child, R.id.ivPhotoBg, "id");
			holder.photoFrame = (ImageView) resources.findThemeView(child, R.id.ivPhotoFrame, "id");
			holder.nameView = (TextView) resources.findThemeView(child, R.id.tvName, "id");
			holder.numberView = (TextView) resources.findThemeView(child, R.id.tvNum, "id");
			child.setTag(holder);
		}
		else {
			holder = (KeypadViewHolder) child.getTag();
		}
		// The cursor is positioned here, on the UI thread, before any column is read.
		cursor.moveToPosition(pos);
		holder.frontLayout.setBackgroundColor(resources.getThemeColor(R.color.keypad_list_item_bg));
		holder.photoBg.setBackgroundColor(resources.getThemeColor(R.color.keypad_list_photo_bg));
		holder.photoFrame.setImageDrawable(resources.getThemeDrawable(R.drawable.keypad_list_im_photo_frame));
		holder.nameView.setTextColor(resources.getThemeColor(R.color.keypad_list_name));
		holder.numberView.setTextColor(resources.getThemeColor(R.color.keypad_list_number));
		holder.numberView.setShadowLayer(1, 1, 1, resources.getThemeColor(R.color.keypad_list_shadow));
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
		holder.numberView.setText(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
		holder.position = pos;
		// holder.position is set first so the loader can detect a row recycled in the meantime;
		// the loader gets the row's number and leaves the cursor alone.
		new KeypadPhotoLoader(this, pos, holder, cursor.getString(cursor.getColumnIndex(Phone.NUMBER))).execute();
		// super.getView reuses the prepared view and binds its mapped columns into it.
		return super.getView(pos, child, parent);
	}

}
