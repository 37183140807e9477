/*
 * Shows a floating call window over the system phone screen for calls placed by this app.
 * onStartCommand registers a receiver for phone-state broadcasts and starts a polling thread that
 * posts MEESAGE_NEXT to the handler once a second. On each tick the handler checks whether the top
 * task belongs to the phone package: it shows the window through DialWindowManager while isAppCall
 * is true and that page is in front, and closes it whenever the page is not in front. The receiver
 * clears isAppCall when the call goes idle and restarts polling when a call goes off-hook. Polling
 * ends once the flag is false and the phone page has left the front.
 */
package com.melraren.runningfish.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melraren.runningfish.utils.DialWindowManager;

import java.util.List;

/**
 * 通话窗口服务，监听电话状态并在系统通话页面显示通话窗口
 */

public class DialWindowService extends Service{
	public static boolean showDialog = false;
	/**
	 * Package name that isCallPageFront compares against the package of the top activity.
	 */
	private static final String PAKAGE_CALL = "com.android.phone";
	
	/**
	 * Public and static, and nothing in this class sets it true; it is cleared on CALL_STATE_IDLE
	 * and read on every tick.
	 */
	public static  boolean isAppCall = false;//判断是否是通过本app拨打的电话

	/**
	 * Null means no poller is running; startMyThread relies on this to avoid starting a second
	 * thread.
	 */
	private MyThread myThread;
	public static final int MEESAGE_NEXT = 1;

	private PhoneStatReceiver phoneStatReceiver;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEESAGE_NEXT:// 1.判断当前包名是否为系统通话页面的报名
				// 如果是：拨打电话的窗口
				if (isAppCall && isCallPageFront(DialWindowService.this)) {
					DialWindowManager.getInstance().showDialWindow(
							DialWindowService.this);
				} else {
					if (!isCallPageFront(DialWindowService.this)) {
						DialWindowManager.getInstance().closeDialWindow(
								DialWindowService.this);
					}
				}

				// 2.如果通话窗口消失则停掉循环任务
				if (!isAppCall && !isCallPageFront(DialWindowService.this)) {
					endMyThread();
				}

				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 注册广播
		registReciver();
		Log.e("onStartCommand", "注册广播");		
		startMyThread();
		return super.onStartCommand(intent, flags, startId);
	}

	private void startMyThread() {
		try {
			if (myThread == null) {
				myThread = new MyThread(handler);
				myThread.start();
			}
		} catch (Exception e) {
		}
	}

	private void endMyThread() {
		if (myThread != null) {
			// The field is nulled before the interrupt so a later startMyThread builds a fresh
			// thread; the interrupt makes the sleep throw and ends the run loop.
			MyThread thread = myThread;
			try {
				myThread = null;
				thread.interrupt();
				thread.stop();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		endMyThread();
		unregisterReceiver(phoneStatReceiver);
		super.onDestroy();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}

	private void registReciver() {
		phoneStatReceiver = new PhoneStatReceiver();
		// 注册“电话状态”的广播
		registerReceiver(phoneStatReceiver, new IntentFilter(
				"android.intent.action.PHONE_STATE"));
		// 注册“电话拨出状态”的广播
		registerReceiver(phoneStatReceiver, new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL"));
	}

	/**
	 * 当前页面是否为打电话的页面
	 * 
	 * @param mContext
	 * @return
	 */
	public boolean isCallPageFront(Context mContext) {
		// getRunningTasks(1) returns at most the front task; an empty result counts as the phone
		// page being in front, so the window is kept and polling goes on.
		boolean result = true;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		if (!taskInfo.isEmpty()) {
			ComponentName cn = taskInfo.get(0).topActivity;
			String currentPackageName = cn.getPackageName().trim();

			result = currentPackageName.equals(PAKAGE_CALL);
		} else {
			result = true;
		}
		return result;
	}

	public class PhoneStatReceiver extends BroadcastReceiver {
		private static final String TAG = "PhoneStatReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				// 如果是拨打电话
				String phoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Outgoing calls are only logged, whatever the call state.
				switch (tm.getCallState()) {
				default:
					Log.i(TAG, "call OUT:" + phoneNumber);

					break;
				}

			} else { // 如果是来电
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:

					break;
				// Off-hook restarts the poller that endMyThread stopped after the previous call.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 通话开始：循环任务已停则重新启动
					startMyThread();
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// 当电话呼叫状态空闲的时候，重置本app拨打电话的标记
					if (isAppCall) {
						isAppCall = false;
					}
					break;
				}
			}
		}
	}

	/**
	 * 定时监听页面，通话界面则显示通话窗口，其他界面不显示，通话结束则结束线程。
	 * 
	 * 
	 */
	class MyThread extends Thread {

		private Handler handler;

		MyThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Ticks every second until interrupted.
			while (true) {
				try {
					Thread.sleep(1000);
					if (handler != null) {
						handler.sendEmptyMessage(MEESAGE_NEXT);
					}
				} catch (InterruptedException e) {
					// 被中断即结束线程
					break;
				}
			}

		}
	}

}
