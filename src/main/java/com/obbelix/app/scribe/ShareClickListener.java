/*
 * Shares a row's recording through the system share chooser. The file path is looked up by the
 * call id in the adapter cursor's _id column at this row's position. Rows without a recordings row
 * do nothing.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

class ShareClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final int position;

    ShareClickListener(CallLogAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        adapter.db = adapter.dbHelper.getWritableDatabase();
        // Moving the adapter cursor first makes its _id column refer to this row rather than
        // wherever the cursor was last left.
        adapter.cursor.moveToPosition(this.position);
        Cursor cursor = adapter.db.query("recordings", new String[]{"callogid", "filepath"}, "callogid = '" + adapter.cursor.getString(adapter.cursor.getColumnIndex("_id")) + "'", null, null, null, null);
        if (cursor.moveToFirst()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/3gp");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + cursor.getString(cursor.getColumnIndex("filepath"))));
            this.adapter.context.startActivity(Intent.createChooser(intent, this.adapter.context.getString(R.string.callog_share_title)));
        }
        if (cursor != null) {
            cursor.close();
        }
        adapter.db.close();
    }
}
