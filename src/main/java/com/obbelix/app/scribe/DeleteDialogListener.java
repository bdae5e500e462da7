package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Opens the delete dialog of one call-log row. A recorded call gets two checkboxes, ticked at
 * first, that set the owner's deleteCallChecked and isDeleteFileChecked; an unrecorded call is
 * only asked about.
 */
class DeleteDialogListener implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

    /**
     * The dialog reads the context from the owner and writes the owner's checkbox flags.
     */
    final CallLogAdapter owner;
    private final int callId;
    private final int position;

    DeleteDialogListener(CallLogAdapter owner, int callId, int position) {
        this.owner = owner;
        this.callId = callId;
        this.position = position;
    }

    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context);
        builder.setTitle(this.owner.context.getResources().getString(R.string.callog_delete_title));
        // View type 1 marks a recorded call, as in ItemClickListener.
        if (this.owner.getItemViewType(this.position) == 1) {
            // Both flags are reset to match the initial ticks, since an earlier dialog may have
            // left them false.
            this.owner.deleteCallChecked = true;
            this.owner.isDeleteFileChecked = true;
            builder.setMultiChoiceItems(new String[]{
                    this.owner.context.getResources().getString(R.string.callog_delete_call),
                    this.owner.context.getResources().getString(R.string.callog_delete_file)},
                    new boolean[]{true, true}, this);
        } else {
            builder.setMessage(this.owner.context.getResources().getString(R.string.callog_delete_call_mssg));
        }
        // On OK, CallLogDeleteListener does the deleting and reads the owner's flags. Cancel is
        // handled by CancelClickListener.
        builder.setCancelable(true).setPositiveButton(this.owner.context.getResources().getString(R.string.main_dialog_ok), new CallLogDeleteListener(this, this.callId, this.position)).setNegativeButton(this.owner.context.getResources().getString(R.string.main_dialog_cancel), new CancelClickListener(this));
        builder.create().show();
    }

    /**
     * Item 0 is the call-log entry, item 1 the recording file.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Any item other than 0 is taken as the recording file.
        if (which == 0) {
            this.owner.deleteCallChecked = isChecked;
        } else {
            this.owner.isDeleteFileChecked = isChecked;
        }
    }
}
