package com.midarel.docdev.apache207a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the player: the parallel lists of sound files and titles, the current track,
 * and the stored prefs, all kept in the app's default SharedPreferences.
 */
public class AppConstantApo {

    /**
     * Mediaisim and Mediabaslik are read by the same index, so entry i of one belongs with entry i
     * of the other and both must change together.
     */
    public static List<String> Mediaisim = new ArrayList<String>();
    public static List<String> Mediabaslik = new ArrayList<String>();
    public static String aPlayUrl, aPlayTitle;
    public static final String A_REPLAY_CHECKBOX = "replayCheckboxMS";
    public static final String A_AUTOPLAYNEXT_CHECKBOX = "autoplayNextCheckboxMS";
    public static final int NOTIFICATION_ID = 207;
    // Nothing in the app removes ads, so this stays false.
    public static boolean areAdsRemoved = false;
    // Appended to the external storage root and followed by the file name.
    public static String aMusicPath = "/Sounds/";

    /**
     * A key that was never stored reads as false, so on a first start both boxes are unchecked.
     */
    public static boolean getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putPref(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    // "yeni" is the value the callers treat as no stored track.
    public static String getPrefText(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "yeni");
    }

    public static void putPrefText(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Nothing here reads this int back, so its reader must use the same key and the same default
     * SharedPreferences.
     */
    public static void putIntPref(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE at run time (API 23 and up) when it is not granted, so that
     * Save, Share and the sound settings can write the copied file.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // checkSelfPermission and requestPermissions exist only from API 23; below that the
        // permission is granted at install. The answer comes back with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
