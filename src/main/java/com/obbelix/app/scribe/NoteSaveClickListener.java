/*
 * Saves the edited note when the dialog's OK button is pressed and updates the row's note label,
 * menu button and list icon. It reuses the cursor opened by NoteDialogClickListener to tell
 * whether a recordings row exists. It closes that cursor and the adapter's handle once done.
 */
package com.obbelix.app.scribe;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class NoteSaveClickListener implements DialogInterface.OnClickListener {

    final NoteDialogClickListener dialogOwner;
    private final Cursor cursor;
    private final EditText noteInput;
    private final int callId;
    private final TextView noteLabel;
    private final ImageButton noteButton;
    private final ImageView noteIcon;

    NoteSaveClickListener(NoteDialogClickListener dialogOwner, Cursor cursor, EditText noteInput, int callId, TextView noteLabel, ImageButton noteButton, ImageView noteIcon) {
        this.dialogOwner = dialogOwner;
        this.cursor = cursor;
        this.noteInput = noteInput;
        this.callId = callId;
        this.noteLabel = noteLabel;
        this.noteButton = noteButton;
        this.noteIcon = noteIcon;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only an existing recordings row is updated. For a call without one, the text still
        // appears in the label but is not stored.
        if (this.cursor.moveToFirst()) {
            // Other listeners on the same adapter, such as the favourite toggle, close the shared
            // handle after each use. It may therefore be closed by the time OK is pressed, so it
            // is reopened before the update.
            this.dialogOwner.adapter.db = this.dialogOwner.adapter.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("note", this.noteInput.getText().toString());
            this.dialogOwner.adapter.db.update("recordings", values, "callogid =" + this.callId, null);
        }
        this.noteLabel.setText(this.noteInput.getText().toString());
        // An empty note, for example after clearing the field, switches back to the add-note and
        // inactive images. Any text shows the view-note and active images instead.
        if (this.noteInput.getText().toString().equals("")) {
            this.noteButton.setImageDrawable(this.dialogOwner.adapter.resources.getThemeDrawable(R.drawable.callog_list_menu_im_note_add));
            this.noteIcon.setImageDrawable(this.dialogOwner.adapter.resources.getThemeDrawable(R.drawable.callog_list_im_note_inactive));
        } else {
            this.noteButton.setImageDrawable(this.dialogOwner.adapter.resources.getThemeDrawable(R.drawable.callog_list_menu_im_note_view));
            this.noteIcon.setImageDrawable(this.dialogOwner.adapter.resources.getThemeDrawable(R.drawable.callog_list_im_note_active));
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        // When no recordings row existed, this closes the handle that was opened when the dialog
        // was shown.
        this.dialogOwner.adapter.db.close();
    }
}
