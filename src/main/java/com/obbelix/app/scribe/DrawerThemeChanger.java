/*
 * Shows the default look plus each installed package whose name contains the theme marker string
 * as a grid of selectable themes. Three parallel arrays (names, packages, checked) are sized by
 * countThemes and filled by loadThemes, with slot 0 always the default; ThemeListAdapter is built
 * from this activity after loading. The saved choice is "theme_package" in launcher_prefs, and
 * onResume rebuilds everything when "is_theme_count_changed" is set.
 */
package com.obbelix.app.scribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;

import java.util.List;

public class DrawerThemeChanger extends Activity {
	private GridView themeGrid;
	private Button searchButton;
	SharedPreferences prefs;
	String[] themeNames;
	String[] themePackages;
	boolean[] themeChecked;
	private int themeCount;
	private ThemeListAdapter themeAdapter;

	/**
	 * Returns the matching package count plus one for the default slot; e.g. two theme packages
	 * give 3.
	 */
	private int countThemes(List<ApplicationInfo> packages) {
		int themeCount = 0;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.contains("obbelix.app.scribe.theme")) {
				themeCount++;
			}
		}
		return themeCount + 1;
	}

	private void loadThemes() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		themeCount = countThemes(packages);
		themeNames = new String[themeCount];
		themePackages = new String[themeCount];
		themeChecked = new boolean[themeCount];
		int i = 0;

		themeNames[0] = getResources().getString(R.string.drawer_item_desc_theme_default);
		themePackages[0] = getPackageName();
		themeChecked[0] = true;

		boolean activeThemeFound = false;
		if (themeCount > 1) {
			for (i = 1; i < themeCount; i++) {
				themeChecked[i] = false;
			}
			i = 1;

			// This pass uses the same list and test as countThemes, so i stays below themeCount;
			// slot 0 loses its check only when an installed theme matches the saved package.
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.contains("obbelix.app.scribe.theme")) {
					themeNames[i] = ((String) packageInfo.loadLabel(pm));
					// Removes the literal prefix phrase in the pattern and any spaces around it,
					// e.g. that phrase followed by "Dark" becomes "Dark".
					themeNames[i] = themeNames[i].replaceAll("\\s*\\bSCRibe Theme \\b\\s*", "");
					themePackages[i] = packageInfo.packageName;
					if (packageInfo.packageName.equals(prefs.getString("theme_package", getPackageName()))) {
						themeChecked[i] = true;
						themeChecked[0] = false;
						activeThemeFound = true;
					}
					i++;
				}
			}
		}
		// With no theme installed the saved one is gone too, so the default is saved then as well.
		if (!activeThemeFound) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("theme_package", getPackageName());
			editor.putString("theme_name", getResources().getString(R.string.drawer_item_desc_theme_default));
			editor.commit();
		}
	}

	/**
	 * Leaves exactly one slot checked when pos is inside the array; a pos outside it clears every
	 * slot.
	 */
	void selectTheme(int pos) {
		for (int i = 0; i < themeChecked.length; i++) {
			if (i == pos) {
				themeChecked[i] = true;
			} else {
				themeChecked[i] = false;
			}
		}
	}

	private void reloadThemes() {
		loadThemes();
		themeAdapter = new ThemeListAdapter(this, this);
		themeGrid.setAdapter(themeAdapter);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
		setContentView(R.layout.drawer_list_activity_theme);
		themeGrid = findViewById(R.id.lvThemes);
		searchButton = findViewById(R.id.btnSearchThemes);
		loadThemes();
		themeAdapter = new ThemeListAdapter(this, this);
		themeGrid.setAdapter(themeAdapter);
		searchButton.setOnClickListener(new ThemeSearchListener(this));
	}

	protected void onResume() {
		// The flag is reset before reloading so the rebuild happens once per change.
		if (prefs.getBoolean("is_theme_count_changed", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("is_theme_count_changed", false);
			editor.commit();
			reloadThemes();
		}
		super.onResume();
	}
}
