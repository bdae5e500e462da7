/*
 * Saves a row's favourite toggle into the recordings table and switches the list-row and menu
 * favourite icons to match. Only calls that already have a recordings row are affected. For any
 * other call, toggling changes nothing stored and no icon. Each callback opens the adapter's
 * handle through dbHelper and closes it again before returning.
 */
package com.obbelix.app.scribe;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.ImageView;

class FavCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CallLogAdapter adapter;
    private final int callId;
    private final ImageView favListIcon;
    private final ImageView favMenuIcon;

    FavCheckedListener(CallLogAdapter adapter, int callId, ImageView favListIcon, ImageView favMenuIcon) {
        this.adapter = adapter;
        this.callId = callId;
        this.favListIcon = favListIcon;
        this.favMenuIcon = favMenuIcon;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.adapter.db = this.adapter.dbHelper.getWritableDatabase();
        Cursor cursor = this.adapter.db.query("recordings", new String[]{"callogid", "fav"}, "callogid = '" + this.callId + "'", null, null, null, null);
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            // The stored value is 1 when checked and 0 when not. Checked shows the fav_on image in
            // both places. Unchecked shows an inactive image in the list and a fav_off image in
            // the menu, so the two icons differ in the off state.
            if (isChecked) {
                values.put("fav", 1);
                this.favListIcon.setImageDrawable(this.adapter.resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_on));
                this.favMenuIcon.setImageDrawable(this.adapter.resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_on));
            } else {
                values.put("fav", 0);
                this.favListIcon.setImageDrawable(this.adapter.resources.getThemeDrawable(R.drawable.callog_list_im_fav_inactive));
                this.favMenuIcon.setImageDrawable(this.adapter.resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_off));
            }
            this.adapter.db.update("recordings", values, "callogid =" + this.callId, null);
        }
        if (cursor != null) {
            cursor.close();
        }
        this.adapter.db.close();
    }
}
