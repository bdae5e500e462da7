/*
 * Caches a contacts row's views and slide animations so a recycled row is rebound without new
 * lookups. position holds the last bound row; photo loaders compare it before setting a photo.
 */
package com.obbelix.app.scribe;

import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactsViewHolder {
	TextView headerView;
	RelativeLayout headerLayout;
	public ImageView photo;
	ImageView photoFrame;
	ImageView menuSeparator;
	ImageView photoBg;
	public int position;
	TextView nameView;
	RelativeLayout frontLayout;
	RelativeLayout backLayout;
	LinearLayout buttonsLayout;
	Animation slideOutAnim;
	Animation slideInAnim;
	ImageButton callButton;
	ImageButton recordButton;
	ImageButton viewButton;
}
