package com.melraro.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Small dialogs.
 */
public class DialogUtil {

	/**
	 * Shows message with a confirm button that only runs confirm (which closes the dialog itself)
	 * and a cancel button that closes it.
	 */
	public static AlertDialog showConfirmCancelDialog(Activity activity, String message, View.OnClickListener confirm) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirm);
		return dialog;
	}
}
