/*
 * Apply-button handler for one row of ThemeListAdapter: it saves that row's theme package and name
 * to the DrawerThemeChanger preferences with a changed flag, marks the theme selected, redraws the
 * list and sets result code 1 for the caller.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.view.View;

//item click listener for theme applicator apply button clicks, indicated with position
class ThemeApplyListener implements View.OnClickListener {
    final ThemeListAdapter adapter;
    private final int position;

    ThemeApplyListener(ThemeListAdapter themeListAdapter, int position) {
        adapter = themeListAdapter;
        this.position = position;
    }

    public void onClick(View v) {
        SharedPreferences.Editor editor = adapter.changer.prefs.edit();
        editor.putString("theme_package", adapter.changer.themePackages[position]);
        editor.putString("theme_name", adapter.changer.themeNames[position]);
        editor.putBoolean("is_selected_theme_changed", true);
        editor.commit();
        adapter.changer.selectTheme(position);
        adapter.notifyDataSetChanged();
        //return to caller
        adapter.changer.setResult(1);
    }
}
