/*
 * Tells whether the external storage state is mounted, with read and write access.
 */
package com.melraro.base.utils;

import android.os.Environment;

public class SDcardUtil {

    public static boolean hasSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
