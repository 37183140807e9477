package com.melraren.runningfish.contentObserver;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

/**
 * 通话记录监听：应用拨打电话前注册，通话记录变化时删除该号码的通话记录
 */
public class CallLogObserver extends ContentObserver {

	private Context context;
	private String phone;

	public CallLogObserver(Context context, Handler handler, String phone) {
		super(handler);
		this.context = context;
		this.phone = phone;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		int count = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.NUMBER + "=?", new String[] { phone });
		// 本次通话的记录已删除，不再监听
		if (count > 0) {
			context.getContentResolver().unregisterContentObserver(this);
		}
	}
}
