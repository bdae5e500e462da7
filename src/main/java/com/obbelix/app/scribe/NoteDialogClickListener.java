/*
 * Opens an edit-note dialog for one call, with the field filled from the recordings table. The
 * lookup cursor and the database handle opened here are passed to NoteSaveClickListener. That
 * listener uses the cursor to know whether a recordings row exists, writes the note, and closes
 * both.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class NoteDialogClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final int callId;
    private final TextView noteLabel;
    private final ImageButton noteButton;
    private final ImageView noteIcon;

    NoteDialogClickListener(CallLogAdapter adapter, int callId, TextView noteLabel, ImageButton noteButton, ImageView noteIcon) {
        this.adapter = adapter;
        this.callId = callId;
        this.noteLabel = noteLabel;
        this.noteButton = noteButton;
        this.noteIcon = noteIcon;
    }

    public void onClick(View view) {
        View dialogView = View.inflate(this.adapter.context, R.layout.callog_list_dialog_rec_note, null);
        EditText noteInput = dialogView.findViewById(R.id.etNote);
        // This handle stays open while the dialog is shown; it is closed when the note is saved.
        this.adapter.db = this.adapter.dbHelper.getWritableDatabase();
        Cursor cursor = this.adapter.db.query("recordings", new String[]{"callogid", "note"}, "callogid = '" + this.callId + "'", null, null, null, null);
        // A call without a recordings row starts with an empty field. A null note column also
        // shows as empty, because TextView treats null text as empty.
        if (cursor.moveToFirst()) {
            noteInput.setText(cursor.getString(cursor.getColumnIndex("note")));
        } else {
            noteInput.setText("");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
        builder.setTitle(this.adapter.context.getResources().getString(R.string.callog_list_edit_note));
        // setCancelable(true) lets back or an outside touch dismiss the dialog the same way as the
        // cancel button, without saving.
        builder.setCancelable(true).setView(dialogView).setPositiveButton(this.adapter.context.getResources().getString(R.string.main_dialog_ok), new NoteSaveClickListener(this, cursor, noteInput, this.callId, this.noteLabel, this.noteButton, this.noteIcon)).setNegativeButton(this.adapter.context.getResources().getString(R.string.main_dialog_cancel), new NoteCancelClickListener(this));
        builder.create().show();
    }
}
