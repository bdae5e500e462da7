/*
 * Lists the theme names held by DrawerThemeChanger; each row shows the name, a logo drawn from
 * that theme's own package, and an apply button that is disabled for the theme already checked.
 * Rows are recycled through a ThemeRowHolder stored as the view tag.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class ThemeListAdapter extends ArrayAdapter {
    final DrawerThemeChanger changer;
    private final Context context;
    private ThemeRowHolder holder;

    public ThemeListAdapter(DrawerThemeChanger themeChanger, Context context) {
        super(context, R.layout.themes_list_row, themeChanger.themeNames);
        changer = themeChanger;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only kept for a newly inflated row; a recycled row replaces it with
        // the one in its tag.
        holder = new ThemeRowHolder(this);
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.themes_list_row, parent, false);
            //the views are kept in the holder to save findViewById calls
            holder.nameView = row.findViewById(R.id.tvThemeName);
            holder.applyButton = row.findViewById(R.id.btnApply);
            //the logo of the actual theme
            holder.logoView = row.findViewById(R.id.ivThemeLogo);
            row.setTag(holder);
        } else {
            holder = (ThemeRowHolder) row.getTag();
        }
        holder.nameView.setText(changer.themeNames[position]);
        //get the logo with external theme protocol in drawable folder
        holder.logoView.setImageDrawable(new ThemeResources(changer, changer.themePackages[position]).getThemeDrawable(R.drawable.theme_logo));
        holder.applyButton.setEnabled(!changer.themeChecked[position]);
        // The listener is rebound on each call, so a recycled button applies the theme at its
        // current position, not the one it first showed.
        holder.applyButton.setOnClickListener(new ThemeApplyListener(this, position));
        return row;
    }
}
