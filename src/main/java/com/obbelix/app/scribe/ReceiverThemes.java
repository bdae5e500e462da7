/*
 * Reacts to package install and removal broadcasts for packages whose names are built from this
 * app's package name. Packages containing "<app package>.theme" raise "is_theme_count_changed".
 * Removing the selected theme package also resets the theme package and name to this app's
 * defaults and raises "is_selected_theme_changed" for FragmentDrawer. The exact package "<app
 * package>.activate" sets "curr_notif" from its installer on install and to 29 on removal, and
 * always raises "curr_notif_changed".
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReceiverThemes extends BroadcastReceiver {
    private SharedPreferences launcherPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.launcherPrefs = context.getSharedPreferences("launcher_prefs", 0);

        // The data URI of a package broadcast has the form "package:<name>", so its
        // scheme-specific part is the package name.
        final String packageName = intent.getData().getSchemeSpecificPart();

        // This is a substring match, not a prefix match: with app package "a.b", both
        // "a.b.theme.dark" and any other name containing "a.b.theme" qualify.
        if (packageName.contains(context.getPackageName() + ".theme")) {
            final SharedPreferences.Editor edit = this.launcherPrefs.edit();
            edit.putBoolean("is_theme_count_changed", true);
            edit.commit();

            if (intent.getAction() == Intent.ACTION_PACKAGE_ADDED) {

            } else if (intent.getAction() == Intent.ACTION_PACKAGE_REMOVED) {

                // With no stored theme, the default is this app's package. Tracing with app
                // package "a.b": removing "a.b.theme.dark" checks
                // "a.b.theme.dark".contains("a.b"), which is true, so the reset runs.
                if (packageName.contains(this.launcherPrefs.getString("theme_package", context.getPackageName()))) {
                    final SharedPreferences.Editor edit1 = this.launcherPrefs.edit();
                    edit1.putString("theme_package", context.getPackageName());
                    edit1.putString("theme_name", context.getResources().getString(R.string.drawer_item_desc_theme_default));
                    edit1.putBoolean("is_selected_theme_changed", true);
                    edit1.commit();
                }

            }
        } else if (packageName.equals(context.getPackageName() + ".activate")) {

            if (intent.getAction() == Intent.ACTION_PACKAGE_ADDED) {
                final String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);

                // With no known installer, "curr_notif" is left unchanged, but
                // "curr_notif_changed" is still raised below.
                if (installerPackageName != null) {
                    if (installerPackageName.equals("com.android.vending")) {
                        final SharedPreferences.Editor edit2 = this.launcherPrefs.edit();
                        edit2.putInt("curr_notif", 19);
                        edit2.commit();
                    } else {
                        final SharedPreferences.Editor edit3 = this.launcherPrefs.edit();
                        edit3.putInt("curr_notif", 29);
                        edit3.commit();
                    }
                }

            } else if (intent.getAction() == Intent.ACTION_PACKAGE_REMOVED) {
                final SharedPreferences.Editor edit4 = this.launcherPrefs.edit();
                edit4.putInt("curr_notif", 29);
                edit4.commit();
            }

            final SharedPreferences.Editor edit5 = this.launcherPrefs.edit();
            edit5.putInt("curr_notif_changed", 1);
            edit5.commit();
        }

    }
}
