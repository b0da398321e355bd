/*
 * Reads drawables, nine-patches, colours, string arrays and integers by name from a theme package
 * through ApkResExplorer, falling back to caller-supplied defaults when a lookup fails. The theme
 * package name itself is kept in the private SharedPreferences file CalendarSetting.
 * setThemePackageName writes it, and getThemePackageName reads it, with a string-resource default.
 * The methods keep no state of their own.
 */
package com.talletia.appwidget.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.talletia.theme.lib.ApkResExplorer;

public class Utils {

    private static final String TAG = "Theme.Utils";

    /**
     * setBackgroundDrawable,if can't get resid from apk ,get it from the
     * default resource
     * 
     * @param view
     * @param apkPackageName
     * @param drawname
     * @param defaultid
     */
    public static void setBackgroundDrawable(View view, String apkPackageName,
        String drawname, int defaultid) {
        // A null drawable from the theme and any exception both fall back to defaultid, so a
        // missing drawable and a failed lookup both end with defaultid set as the background.
        Drawable drawable = null;
        Context context = view.getContext();
        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context,
                apkPackageName);
            drawable = resExplorer.getDrawable(drawname);
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackgroundResource(defaultid);
            }
        } catch (Exception e) {
            Log.i(TAG, "setBackgroundDrawable exception drawname=" + drawname
                + ";" + e);
            view.setBackgroundResource(defaultid);
        }
    }

    /**
     * Unlike setBackgroundDrawable, this has no default. Null comes back both when the theme lacks
     * the drawable and when the lookup throws, so callers must handle null.
     */
    public static Drawable getBackgroundDrawable(Context context,
        String apkPackageName, String drawname) {
        Drawable drawable = null;
        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context,
                apkPackageName);
            drawable = resExplorer.getDrawable(drawname);
        } catch (Exception e) {
            Log.i(TAG, "getBackgroundDrawable exception drawname=" + drawname);
        }
        return drawable;
    }

    /**
     * Uses the same fallback as setBackgroundDrawable: a null patch or an exception yields
     * defaultPatch, which may itself be null.
     */
    public static NinePatch getNinePatchDrawable(Context context,
        String apkPackageName, String drawname, NinePatch defaultPatch) {
        NinePatch patch = null;
        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context,
                apkPackageName);
            patch = resExplorer.getNinePatch(drawname);
            if (patch == null)
            {
                patch = defaultPatch;
            }

        } catch (Exception e) {
            Log.i(TAG, "getNinePatchDrawable exception drawname=" + drawname);
            patch = defaultPatch;
        }
        return patch;

    }

    public static void setThemePackageName(Context context,
        String themePackageId) {
        // commit writes synchronously and returns only after the value is stored, so a
        // getThemePackageName call right afterwards sees the new package.
        SharedPreferences prefs = context.getSharedPreferences(
            "CalendarSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("calendar_theme_package", themePackageId);
        e.commit();
    }

    /**
     * Returns the stored package, or the default_theme_package string when nothing has been saved
     * yet.
     */
    public static String getThemePackageName(Context context) {
        String defaultThemePackageName = context
            .getString(R.string.default_theme_package);
        SharedPreferences prefs = context.getSharedPreferences(
            "CalendarSetting", Context.MODE_PRIVATE);
        String packageName = prefs.getString("calendar_theme_package",
            defaultThemePackageName);
        return packageName;
    }

    /**
     * Only an exception selects defaultColor; whatever getColor returns without throwing is passed
     * through as is. The string-array and integer lookups below work the same way, so a null array
     * from the theme reaches the caller unchanged.
     */
    public static int getColor(Context context, String apkPackageName,
        String colorName, int defaultColor) {
        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context, apkPackageName);
            return resExplorer.getColor(colorName);
        } catch (Exception e) {
            Log.i(TAG, "getcolor exception colorName=" + colorName);
            return defaultColor;
        }
    }

    public static String[] getStringArray(Context context, String apkPackageName,
        String arrayName, String defaultStringArray[]) {
        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context, apkPackageName);
            return resExplorer.getStringArray(arrayName);
        } catch (Exception e) {
            Log.i(TAG, "getStringArray exception arrayName=" + arrayName);
            return defaultStringArray;
        }
    }

    public static int getInterger(Context context, String apkPackageName,
        String intName, int defaultIntger) {

        try {
            ApkResExplorer resExplorer = ApkResExplorer.getInstance(context, apkPackageName);
            return resExplorer.getInteger(intName);
        } catch (Exception e) {
            Log.i(TAG, "getStringArray exception intName=" + intName);
            return defaultIntger;
        }
    }

}
