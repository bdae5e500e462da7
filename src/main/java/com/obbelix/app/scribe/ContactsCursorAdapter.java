/*
 * Binds the contacts cursor to themed list rows with letter section headers, a photo loaded in the
 * background, and a sliding back menu with call, record and view buttons. Headers are computed
 * once, in the constructor, into two arrays indexed by cursor position. The open menu's position
 * lives in contacts_prefs: the row and button listeners update it, and getView reads it on each
 * bind, so a recycled row shows its menu only if it is the selected one. hideMenu and showMenu use
 * the animations of the last bound holder.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class ContactsCursorAdapter extends SimpleCursorAdapter {
		Context context;
		/**
		 * Same cursor handed to the super constructor; getView moves it to each position it binds.
		 */
		Cursor cursor;
		/**
		 * showHeader[i] says whether row i starts a new letter section; sectionLetters[i] holds
		 * that row's uppercase first letter, or '#'.
		 */
		private boolean[] showHeader;
		private String[] sectionLetters;
		/**
		 * Holder of the most recently bound row, shared by applyContactStyle, hideMenu and
		 * showMenu; it is not necessarily the row a listener acts on.
		 */
		private ContactsViewHolder holder;
		SharedPreferences contactsPrefs;
		SharedPreferences callPrefs;
		ThemeResources resources;
		
		public ContactsCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			this.context = context;
			this.cursor = c;
			contactsPrefs = context.getSharedPreferences("contacts_prefs", Context.MODE_PRIVATE);
			callPrefs = context.getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
			resources = new ThemeResources(context);
			// Both arrays are sized once here, from the cursor's count at construction.
			showHeader = new boolean[c.getCount()];
			sectionLetters = new String[c.getCount()];
			// Row 0 always gets a header. A null name, or a name whose first character is not a
			// letter, becomes '#'.
			c.moveToFirst();
			String str = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
			if(str != null) {
				sectionLetters[0] = str.substring(0, 1).toUpperCase(Locale.getDefault());
				if(!Character.isLetter(sectionLetters[0].charAt(0))) sectionLetters[0] = "#";
			} else sectionLetters[0] = "#";
			showHeader[0] = true;
			// Each later row gets a header only when its first letter differs, ignoring case, from
			// the previous row's letter. For example, Anna, alex, Bob gives headers on Anna and
			// Bob. A row with a null or non-letter name never gets a header and is labeled '#'.
			for(int i = 1; i < c.getCount(); i++) {
				c.moveToPosition(i);
				str = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
				if(str != null) {
					if(!Character.isLetter(str.charAt(0))) {
						showHeader[i] = false;
						sectionLetters[i] = "#";
					} else {
						if(sectionLetters[i - 1].equalsIgnoreCase(str.substring(0, 1)))
							showHeader[i] = false;
						else
							showHeader[i] = true;
						sectionLetters[i] = str.substring(0, 1).toUpperCase(Locale.getDefault());
					}
				} else {
					showHeader[i] = false;
					sectionLetters[i] = "#";
				}
			}
		}
		
		/**
		 * Every color and drawable is fetched again from ThemeResources on each bind, so rows pick
		 * up the theme's current values.
		 */
		private void applyContactStyle() {
			holder.nameView.setTextColor(resources.getThemeColor(R.color.contacts_list_name));
			holder.nameView.setShadowLayer(1, 1, 1, resources.getThemeColor(R.color.contacts_text_shadow));
			holder.headerView.setTextColor(resources.getThemeColor(R.color.contacts_list_header));
			holder.headerView.setBackground(resources.getThemeDrawable(R.drawable.main_lists_bg_header));
			holder.frontLayout.setBackgroundColor(resources.getThemeColor(R.color.contacts_list_item_bg));
			holder.buttonsLayout.setBackgroundColor(resources.getThemeColor(R.color.contacts_list_item_bg));
			holder.callButton.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_call));
			holder.recordButton.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_rec));
			holder.viewButton.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_contact_view));
			holder.photoBg.setBackgroundColor(resources.getThemeColor(R.color.contacts_list_photo_bg));
			holder.photoFrame.setImageDrawable(resources.getThemeDrawable(R.drawable.contacts_list_im_photo_frame));
			holder.menuSeparator.setBackgroundColor(resources.getThemeColor(R.color.contacts_list_menu_separator));
		}
		
		/**
		 * The layout is set to GONE by MenuHideAnimationListener once the slide-out ends, not right
		 * away, so the animation stays visible.
		 */
		protected void hideMenu(RelativeLayout layout) {
			// The listener is reset on the shared slideOutAnim each time, so the end callback
			// hides the layout passed to this call.
			Animation.AnimationListener animListener = new MenuHideAnimationListener(this, layout);
			holder.slideOutAnim.setAnimationListener(animListener);
			layout.startAnimation(holder.slideOutAnim);
		}
		
		protected void showMenu(RelativeLayout layout) {
			// The layout is made visible before the slide-in starts, so the animation has
			// something to show.
			layout.setVisibility(View.VISIBLE);
			Intent intent = new Intent("is_last_item_clicked");
			// The broadcast carries the currently selected position from contacts_prefs, or -1 if
			// none is stored.
			intent.putExtra("position", contactsPrefs.getInt("contacts_selected_position_curr", -1));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			layout.startAnimation(holder.slideInAnim);
		}
		
		/**
		 * There is a single view type: every row inflates contacts_list_row, so any recycled view
		 * can be rebound to any position.
		 */
		@Override
		public int getViewTypeCount() { return 1; }
	
		@Override
		public int getItemViewType(int position) { return 0; }
		
		@Override
		public View getView(int pos, View child, ViewGroup parent) {
			// A new row looks up its views by theme id once and stores them in a holder set as the
			// view tag. A recycled row reads that holder back from the tag.
			if(child == null) {
				child = resources.inflateThemeLayout(R.layout.contacts_list_row);
				holder = new ContactsViewHolder();
				//headers
				holder.headerView = (TextView) resources.findThemeView(child, R.id.tvHeader, "id");
				holder.headerLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlHeader, "id");
				//photo
				holder.nameView = (TextView) resources.findThemeView(child, R.id.tvName, "id");
				holder.photo = (ImageView) resources.findThemeView(child, R.id.ivPhoto, "id");
				holder.photoBg = (ImageView) resources.findThemeView(child, R.id.ivPhotoBg, "id");
				holder.photoFrame = (ImageView) resources.findThemeView(child, R.id.ivPhotoFrame, "id");
				holder.frontLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlFront, "id");
				holder.backLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlBack, "id");
				holder.buttonsLayout = (LinearLayout) resources.findThemeView(child, R.id.llButtons, "id");
				// Each holder gets its own slide animations, loaded from the app's resources
				// rather than from the theme.
				holder.slideInAnim = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
				holder.slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
				holder.callButton = (ImageButton) resources.findThemeView(child, R.id.btnCall, "id");
				holder.recordButton = (ImageButton) resources.findThemeView(child, R.id.btnRec, "id");
				holder.viewButton = (ImageButton) resources.findThemeView(child, R.id.btnView, "id");
				holder.menuSeparator = (ImageView) resources.findThemeView(child, R.id.ivMenuSeparator, "id");
				child.setTag(holder);
			} else
				holder = (ContactsViewHolder) child.getTag();
			
			//set headers
			if(showHeader[pos]) {
				// The header text and its layout are shown or hidden together, following the
				// precomputed flag.
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(sectionLetters[pos]);
				holder.headerLayout.setVisibility(View.VISIBLE);
			} else {
				holder.headerView.setVisibility(View.GONE);
				holder.headerLayout.setVisibility(View.GONE);
			}
			//end set headers
			//apply style
			applyContactStyle();
			//end apply style
			holder.position = pos;
			// The shared cursor is moved to pos on the UI thread before the name and contact id
			// are read.
			cursor.moveToPosition(pos);
			holder.nameView.setText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
			final int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
			// The photo loads in the background from the contact id; the loader checks
			// holder.position so a recycled row does not get a stale photo.
			ContactPhotoLoader photoLoader = new ContactPhotoLoader(this, pos, holder, contactId);
			photoLoader.execute();
			// Only the row matching contacts_selected_position_curr shows its menu. A value of -1
			// matches no row, so every menu stays closed.
			if(pos == contactsPrefs.getInt("contacts_selected_position_curr", -1))
				holder.backLayout.setVisibility(View.VISIBLE);
			else
				holder.backLayout.setVisibility(View.GONE);
			// Listeners are created anew on every bind, so each captures this row's holder,
			// position and contact id.
			child.setOnClickListener(new RowClickListener(this, holder, pos));
			holder.viewButton.setOnClickListener(new ViewContactListener(this, contactId));
			holder.callButton.setOnClickListener(new CallButtonListener(this, holder, contactId));
			holder.recordButton.setOnClickListener(new RecordCallListener(this, holder, contactId));
			// super.getView receives the prepared view, so SimpleCursorAdapter also binds its
			// from/to columns into it.
			return super.getView(pos, child, parent);
		}
}
