package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

//listener that responds when make new folder directory is confirmed
class NewFolderConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Creates the folder named in the dialog inside the current directory and refreshes the list.
     */
    final FolderBrowserClickListener owner;
    private final EditText folderNameInput;

    NewFolderConfirmListener(FolderBrowserClickListener folderBrowserClickListener, EditText folderName) {
        owner = folderBrowserClickListener;
        folderNameInput = folderName;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String value = folderNameInput.getText().toString(); //the folder name held by the entry field
        File newFolder = new File(owner.browser.currentDir.getAbsolutePath() + "/" + value);
        // An existing folder is left alone with no message.
        if (!newFolder.exists()) { //we'll make a new one if the folder dont exist
            if (newFolder.mkdir()) {
                owner.browser.listFolders(owner.browser.currentDir); //refresh folder and list with new folder
            } else {
                Toast.makeText(owner.browser.getApplicationContext(), owner.browser.getResources().getString(R.string.drawer_browser_new_folder_error), Toast.LENGTH_LONG).show();
                //the new dir could not be made
            }
        }
    }
}
