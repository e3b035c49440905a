package com.melraro.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opening screens.
 */
public class IntentUtil {

	/** Starts cls with the bundle's extras (if any), finishing activity when asked. */
	public static void activityForward(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}
}
