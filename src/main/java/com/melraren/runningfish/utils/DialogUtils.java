package com.melraren.runningfish.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 点击屏幕Dialog不消失
		return dialog;
	}

	public static void closeDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
