/*
 * Static readers of app and device facts: manifest meta-data, the kind of the active network, the
 * default language and the device model.
 */
package com.branozo.onesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public class AndroidUtil {

    /**
     * The application's manifest meta-data under key, or null when it has none.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            if (value != null) {
                // Manifest meta-data can come back as Integer, Boolean or Float, so every value is
                // turned into its string form.
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and reads as null, the same as a missing key.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The kind of the active network: "wifi", "mobile" or "other", or "none" without one.
     */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity manager and a network that is not connected both land on "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getLanguage() {
        // The language code only, such as "en", without the region.
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
