/*
 * Negative button of the note dialog. It cancels the dialog without saving, leaving the recordings
 * row and the row's note views as they were.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;

class NoteCancelClickListener implements DialogInterface.OnClickListener {

    final NoteDialogClickListener dialogOwner;

    NoteCancelClickListener(NoteDialogClickListener dialogOwner) {
        this.dialogOwner = dialogOwner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
