/*
 * Lets the user browse writable subfolders of external storage in a grid, starting at the folder
 * saved as "recording_directory" in launcher_prefs or else at a folder named after the app.
 * onCreate binds views, ensures that default folder exists, shows the starting path and lists it.
 * The up, ok, cancel and new-folder buttons share one click listener, and grid taps go to a
 * separate item listener.
 */
package com.obbelix.app.scribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawerFolderBrowser extends Activity {
	File currentDir;
	ArrayAdapter<String> folderAdapter;
	private GridView folderGrid;
	private LinearLayout emptyView;
	private View.OnClickListener buttonListener = new FolderBrowserClickListener(this);
	private SharedPreferences prefs;
	TextView pathText;
	ImageButton folderUpButton;
	private ImageButton okButton;
	private ImageButton cancelButton;
	private ImageButton newFolderButton;

	private void bindViews() {
		folderGrid = findViewById(R.id.lvFolders);
		folderUpButton = findViewById(R.id.btnFolderUp);
		okButton = findViewById(R.id.btnOk);
		cancelButton = findViewById(R.id.btnCancel);
		newFolderButton = findViewById(R.id.btnNewFolder);
		pathText = findViewById(R.id.tvFolderPath);
		emptyView = findViewById(R.id.llNoFolders);
	}

	/**
	 * Keeps only entries that are directories, not hidden (no leading "."), writable and, from
	 * KitKat on, not under the SECONDARY_STORAGE path; names are sorted alphabetically into a new
	 * adapter. When none qualify, or listFiles returns null for an unreadable or missing folder,
	 * the grid is cleared and the empty view shown.
	 */
	final void listFolders(File dir) {
		File[] dirs = dir.listFiles();
		List<String> dirList = new ArrayList();

		if (dirs != null) {
			for (File currFile : dirs) {
				boolean isPrimaryExternal = true;
				String secondaryStorage = System.getenv("SECONDARY_STORAGE");

				// skip folders on the secondary storage
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (secondaryStorage != null)) {
					// A plain substring test: any absolute path containing the SECONDARY_STORAGE
					// value is treated as secondary.
					isPrimaryExternal = !currFile.getAbsolutePath().contains(secondaryStorage);
				}
				if ((currFile.isDirectory()) && (!currFile.getName().startsWith(".")) && (currFile.canWrite()) && (isPrimaryExternal)) {
					File[] files = currFile.listFiles();
					int filesNum = files != null ? files.length : 0;

					String fileNumMsg = String.valueOf(filesNum);
					if (filesNum == 0) {
						fileNumMsg = fileNumMsg + " item";
					} else {
						fileNumMsg = fileNumMsg + " items";
					}
					dirList.add(currFile.getName());
				}
			}
			if (!dirList.isEmpty()) {
				Collections.sort(dirList);
				folderAdapter = new ArrayAdapter(this, R.layout.drawer_list_row_browser, R.id.tvFolderName, dirList);
				folderGrid.setAdapter(folderAdapter);
				emptyView.setVisibility(View.GONE);
			} else {
				folderGrid.setAdapter(null);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			folderGrid.setAdapter(null);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_list_activity_browser);
		prefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
		bindViews();
		File defaultDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
		if (!defaultDir.exists()) {
			defaultDir.mkdir();
		}
		// Falls back to the default folder path when no directory has been saved.
		String lastPath = prefs.getString("recording_directory", defaultDir.toString());
		currentDir = new File(lastPath);
		pathText.setText(currentDir.toString());
		listFolders(currentDir);
		folderUpButton.setOnClickListener(buttonListener);
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		newFolderButton.setOnClickListener(buttonListener);
		folderGrid.setOnItemClickListener(new FolderItemClickListener(this));
	}
}
