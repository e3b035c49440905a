package com.melraro.base.utils;

import android.content.Context;

import java.io.File;

public class TakePicUtil {

    /** A path for a new camera picture in the app's (external, else internal) cache. */
    public static String getLocalImgPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
