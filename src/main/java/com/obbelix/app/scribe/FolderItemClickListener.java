/*
 * Descends into the tapped folder of DrawerFolderBrowser: the item's text is appended to
 * currentDir, the path label and list are refreshed, and the up button is re-enabled, since there
 * is now a level to climb back to.
 */
package com.obbelix.app.scribe;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

//item click listener for Folder browser activity
class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final DrawerFolderBrowser browser;

    FolderItemClickListener(DrawerFolderBrowser folderBrowser) {
        browser = folderBrowser;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedFolder = browser.folderAdapter.getItem(position).toString(); //selected folder
        browser.currentDir = new File(browser.currentDir + File.separator + selectedFolder);
        browser.pathText.setText(browser.currentDir.toString());
        browser.listFolders(browser.currentDir);
        browser.folderUpButton.setEnabled(true);
    }
}
