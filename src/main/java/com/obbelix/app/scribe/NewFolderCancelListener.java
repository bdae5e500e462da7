/*
 * Cancel handler for the new-folder dialog; it does nothing, because the AlertDialog dismisses
 * itself when a button is pressed.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;

class NewFolderCancelListener implements DialogInterface.OnClickListener {
    final FolderBrowserClickListener owner;

    NewFolderCancelListener(FolderBrowserClickListener folderBrowserClickListener) {
        owner = folderBrowserClickListener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        //cancel button clicked
    }
}
