package com.obbelix.app.scribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

//this class creates an exactly same environment of the current theme package context.getResources() and context.getAssets();
public class ThemeResources {
    private Context context;
    //package name of the current selected skin
    private String themePackage;
    //resources of the chosen skin
    private Resources themeResources;
    //preferences
    private SharedPreferences prefs;
    //current theme state
    private boolean themeActive;

    /**
     * Loads the saved skin package, defaulting to this app. If loading fails, it falls back to the
     * app's own resources and resets the saved preference.
     */
    public ThemeResources(Context context) {
        prefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        this.context = context;
        //get the skin package to init the resources assets
        themePackage = prefs.getString("theme_package", context.getPackageName());
        try {
            themeResources = this.getThemeResources();
        } catch (PackageManager.NameNotFoundException e) {
            themeResources = this.context.getResources();
            themePackage = context.getPackageName();
            //in this case we are back to defaults!
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("theme_package", context.getPackageName());
            editor.commit();
        }
    }

    //get a theme specific context
    public ThemeResources(Context context, String packageName) {
        this.context = context;
        themePackage = packageName;
        try {
            themeResources = this.getThemeResources();
        } catch (PackageManager.NameNotFoundException e) {
            themeResources = this.context.getResources();
            themePackage = context.getPackageName();
        }
    }

    //get any color from resources in current theme
    public int getThemeColor(int id) {
        int color;
        try {
            //if the resources of this skin cointains the color, get it, else get it from current (or default) resources
            if (getThemeResourceId(id, "color") != 0)
                color = themeResources.getColor(getThemeResourceId(id, "color"));
            else
                color = context.getResources().getColor(id);
        } catch (Resources.NotFoundException e) {
            //if somehow current theme haven't more color than default, get the color from default resources
            color = context.getResources().getColor(id);
        }
        return color;
    }

    //get the id of the same resource entry in the theme package;
    //ids of type "id" are only looked up in the theme while a theme layout is active
    public int getThemeResourceId(int id, String defType) {
        // Ids of type "id" resolve in the theme only while themeActive is set, because views
        // inflated from app layouts carry the app's ids.
        return !defType.equals("id") || themeActive ? themeResources.getIdentifier(context.getResources().getResourceEntryName(id), defType, themePackage) : id;
    }

    //get the resources of the saved skin identified by package name
    public Resources getThemeResources() throws PackageManager.NameNotFoundException {
        Resources resources;
        try {
            resources = context.getPackageManager().getResourcesForApplication(themePackage);
        } catch (Exception e) {
            //if any skin related exception occurs set settings to default; a theme-specific
            //instance (no prefs) leaves the saved setting as it is
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("theme_package", context.getPackageName());
                editor.commit();
            }
            themePackage = context.getPackageName();
            resources = context.getResources();
        }
        return resources;
    }

    //get any drawable from resources in external theme
    public Drawable getThemeDrawable(int id) {
        Drawable result;
        try {
            if (getThemeResourceId(id, "drawable") != 0)
                result = themeResources.getDrawable(getThemeResourceId(id, "drawable"));
            else
                result = context.getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            result = context.getResources().getDrawable(id);
        }
        return result;
    }

    //get a typeface from assets of the external theme
    public Typeface loadThemeTypeface(String fileName) {
        Typeface typeface;
        try {
            // The font file must exist in the app's own assets as the fallback, or the second
            // createFromAsset throws.
            typeface = Typeface.createFromAsset(createThemeContext().getAssets(), fileName);
        } catch (Exception e) {  //something went wrong when loading theme, load default
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
        }
        return typeface;
    }

    //inflates layout with theme resources
    public View inflateThemeLayout(int id) {
        LayoutInflater inflater;
        View inflatedView;
        try {
            // themeActive is set before inflation because getThemeResourceId reads it. Either
            // failure resets it and inflates the app's layout instead.
            themeActive = true;
            Context themeContext = createThemeContext();
            inflater = LayoutInflater.from(themeContext);
            inflatedView = inflater.inflate(themeResources.getLayout(getThemeResourceId(id, "layout")), null);
        } catch (PackageManager.NameNotFoundException e) {
            themeActive = false;
            inflater = LayoutInflater.from(context.getApplicationContext());
            inflatedView = inflater.inflate(id, null);
        } catch (Resources.NotFoundException e) {
            themeActive = false;
            inflater = LayoutInflater.from(context.getApplicationContext());
            inflatedView = inflater.inflate(id, null);
        }
        return inflatedView;
    }

    //find view by id in external theme context
    public View findThemeView(View parentView, int id, String defType) {
        if (themeActive)
            return parentView.findViewById(getThemeResourceId(id, defType));
        else
            return parentView.findViewById(id);
    }

    //create theme context
    public Context createThemeContext() throws PackageManager.NameNotFoundException {
        // CONTEXT_IGNORE_SECURITY allows the context of another package to be created.
        return context.getApplicationContext().createPackageContext(themePackage, Context.CONTEXT_IGNORE_SECURITY);
    }

    //find view by id in external theme context, no default value will be returned in case of failure
    public View findThemeViewNoFallback(View parentView, int id, String defType) {
        return parentView.findViewById(themeResources.getIdentifier(context.getResources().getResourceEntryName(id), defType, themePackage));
    }

    //get any value from resources in external theme
    public int getThemeInteger(int id) {
        int result;
        try {
            if (getThemeResourceId(id, "integer") != 0)
                result = themeResources.getInteger(getThemeResourceId(id, "integer"));
            else
                result = context.getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            result = context.getResources().getInteger(id);
        }
        return result;
    }
}
