package com.melraren.runningfish.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 通话遮罩层：本app拨打电话时盖住系统通话页面上方的号码
 */
public class DialWindowManager {
	private static DialWindowManager instance;
	private TextView dialView;

	public static synchronized DialWindowManager getInstance() {
		if (instance == null) {
			instance = new DialWindowManager();
		}
		return instance;
	}

	public void showDialWindow(Context context) {
		if (dialView != null) {
			return;// 已经显示
		}
		Context app = context.getApplicationContext();
		dialView = new TextView(app);
		dialView.setText("号码已隐藏");
		dialView.setTextColor(Color.WHITE);
		dialView.setBackgroundColor(Color.BLACK);
		dialView.setGravity(Gravity.CENTER);
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				(int) (150 * app.getResources().getDisplayMetrics().density), type,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(dialView, params);
	}

	public void closeDialWindow(Context context) {
		if (dialView == null) {
			return;
		}
		((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dialView);
		dialView = null;
	}
}
