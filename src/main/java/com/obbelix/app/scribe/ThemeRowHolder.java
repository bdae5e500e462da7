/*
 * Caches the name, logo and apply-button views of one theme row, so ThemeListAdapter can skip
 * findViewById when recycling.
 */
package com.obbelix.app.scribe;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

//View holder for list
class ThemeRowHolder {
    final ThemeListAdapter adapter;
    TextView nameView;
    ImageView logoView;
    Button applyButton;

    ThemeRowHolder(ThemeListAdapter themeListAdapter) {
        adapter = themeListAdapter;
    }
}
