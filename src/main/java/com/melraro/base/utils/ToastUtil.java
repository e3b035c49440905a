package com.melraro.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class ToastUtil {

	/** Shows the string res when it is not 0, else text. */
	public static void showToast(Context context, int res, String text, boolean isLong) {
		int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (res != 0) {
			Toast.makeText(context, res, duration).show();
		} else {
			Toast.makeText(context, text, duration).show();
		}
	}
}
