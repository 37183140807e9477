// Stand-in for the Umeng update SDK: every check answers "no update" to the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	// 调用方以 1 表示没有更新
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	// 检查从不报告有更新，所以没有对话框可显示
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
