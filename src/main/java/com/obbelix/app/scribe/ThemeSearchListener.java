package com.obbelix.app.scribe;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store's search for the app's theme packages.
 */
class ThemeSearchListener implements View.OnClickListener {

    final DrawerThemeChanger changer;

    ThemeSearchListener(DrawerThemeChanger changer) {
        this.changer = changer;
    }

    @Override
    public void onClick(View v) {
        // The theme packages are labelled "SCRibe Theme ...", the words DrawerThemeChanger strips.
        Intent searchIntent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode turns the space into %20, giving "SCRibe%20Theme"; c=apps limits the search
        // to apps.
        searchIntent.setData(Uri.parse("http://play.google.com/store/search?q=" + Uri.encode("SCRibe Theme") + "&c=apps"));
        changer.startActivity(searchIntent);
    }
}
