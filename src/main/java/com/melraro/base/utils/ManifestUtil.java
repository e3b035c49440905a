/*
 * Reads the CLIENT entry from the application's manifest meta-data and returns it as text, giving
 * null when the package info, the meta-data bundle or the key is missing.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    /** The application meta-data "CLIENT" as a string, or null when absent. */
    public static String getClient(Context context) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without the containsKey check, a missing key would make String.valueOf return the
            // text "null" instead of null.
            if (bundle == null || !bundle.containsKey("CLIENT")) {
                return null;
            }
            // Meta-data values can be numbers or booleans, so an integer 3 is returned as "3".
            return String.valueOf(bundle.get("CLIENT"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
