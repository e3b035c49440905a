// Stand-in for Baidu Mobile Statistics' StatService, written from this app's calls. Nothing is
// sent anywhere: each page's time on screen is only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> START_TIMES = new HashMap<String, Long>();

    public static synchronized void onPageStart(Context context, String pageName) {
        START_TIMES.put(pageName, SystemClock.elapsedRealtime());
    }

    /** Logs how long the page was shown since its onPageStart (a warning when there was none). */
    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = START_TIMES.remove(pageName);
        if (start == null) {
            Log.w(TAG, "onPageEnd without onPageStart: " + pageName);
            return;
        }
        Log.i(TAG, pageName + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
