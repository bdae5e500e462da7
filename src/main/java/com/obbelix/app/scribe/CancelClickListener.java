/*
 * Negative button of the delete dialog. It only cancels the dialog, which also runs any cancel
 * listener set on it, and deletes nothing.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final DeleteDialogListener dialogListener;

    CancelClickListener(DeleteDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
