/*
 * Holds a keypad row's views. position is the last bound row, which KeypadPhotoLoader checks
 * before setting a photo.
 */
package com.obbelix.app.scribe;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class KeypadViewHolder {
	public int position;
	public ImageView photo;
	ImageView photoFrame;
	ImageView photoBg;
	TextView nameView;
	TextView numberView;
	RelativeLayout frontLayout;
}
