/*
 * Handles the four buttons of the DrawerFolderBrowser activity, reading and changing its shared
 * currentDir, pathText, folder list and up button. Going up keeps pathText and the list in step
 * with currentDir. The new-folder dialog hands folder creation to NewFolderConfirmListener. OK and
 * Cancel end the activity with a result.
 */
package com.obbelix.app.scribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

//button click listener for Folder browser activity
class FolderBrowserClickListener implements View.OnClickListener {
    final DrawerFolderBrowser browser;

    FolderBrowserClickListener(DrawerFolderBrowser folderBrowser) {
        browser = folderBrowser;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Moving up is allowed only if the parent itself has a parent, so the root is never
            // entered: from /storage/emulated it moves to /storage, but at /storage the button is
            // disabled instead.
            case R.id.btnFolderUp:
                //switch to the upper level folder
                if (new File(browser.currentDir.getParent()).getParent() != null) {
                    browser.currentDir = new File(browser.currentDir.getParent());
                    browser.pathText.setText(browser.currentDir.toString());
                    browser.listFolders(browser.currentDir);
                } else {
                    browser.folderUpButton.setEnabled(false);
                }
                break;
            case R.id.btnNewFolder:
                AlertDialog.Builder newFolderDialog = new AlertDialog.Builder(browser);
                newFolderDialog.setTitle(browser.getResources().getString(R.string.drawer_browser_new_folder_title));
                newFolderDialog.setMessage(browser.getResources().getString(R.string.drawer_browser_new_folder_mssg));
                EditText folderNameInput = new EditText(browser);
                newFolderDialog.setView(folderNameInput);
                newFolderDialog.setPositiveButton(browser.getResources().getString(R.string.main_dialog_ok), new NewFolderConfirmListener(this, folderNameInput));
                newFolderDialog.setNegativeButton(browser.getResources().getString(R.string.main_dialog_cancel), new NewFolderCancelListener(this));
                newFolderDialog.show();
                break;
            case R.id.btnOk:
                //select the last entered folder path and return to sender activity
                Intent returnIntent = new Intent();
                // The caller gets the path under "folder_path" with result code 1, which is not
                // RESULT_OK (-1), so it must test for 1.
                returnIntent.putExtra("folder_path", browser.currentDir.toString());
                //return the result code
                browser.setResult(1, returnIntent);
                browser.finish();
                break;
            case R.id.btnCancel:
                browser.setResult(Activity.RESULT_CANCELED, null);
                browser.finish();
        }
    }
}
