package com.melraren.runningfish;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.SortingCenterInfo;
import com.melraren.runningfish.bean.StationInfo;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.print.printer.JQPrinter;
import com.melraren.runningfish.utils.DialWindowManager;
import com.melraren.runningfish.utils.GetMerchantListUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class RunningFishApplication extends Application {
	private static final String TAG = "RunningFishApplication";
	private static final String OLD_TIME_MILLIS = "old_time_millis";
	private static final String HAVE_INSERT = "have_insert";

	public JQPrinter printer = null;
	public static DisplayMetrics dm;
	public UserInfo user;
	public BluetoothAdapter btAdapter = null;
	public int screenWidth;
	public int screenHeight;
	public Data data;
	private PhoneStatReceiver phoneStatReceiver;
	public TextView mLocationResult, logMsg;
	private long currentTimeMillis;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i(TAG, "onCreate");
		restoreUser();
		restoreData();
		SDKInitializer.initialize(getApplicationContext());
		dm = getResources().getDisplayMetrics();

		currentTimeMillis = System.currentTimeMillis();

		// 获取商家信息
		GetMerchantListUtils.getInstence(getApplicationContext(), user).getMerchant(currentTimeMillis);
	}

	/**
	 * 注册广播
	 */
	private void registReciver() {
		phoneStatReceiver = new PhoneStatReceiver();
		// 注册电话状态变更
		registerReceiver(phoneStatReceiver,
				new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		registerReceiver(phoneStatReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		Log.e("注册广播", "注册广播");

	}

	/**
	 * Application级别的通讯状态广播
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {
		private static final String TAG = "PhoneStatReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				Log.e("去电", "去电");
				String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephony.getCallState()) {
				default:
					Log.i(TAG, "call OUT:" + phoneNumber);
					break;
				}
			} else {
				Log.e("来电", "来电");
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephony.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.e("弹出遮罩层", "CALL_STATE_RINGING");
					DialWindowManager.getInstance().showDialWindow(RunningFishApplication.this);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.e("弹出遮罩层", "CALL_STATE_OFFHOOK");
					DialWindowManager.getInstance().showDialWindow(RunningFishApplication.this);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					Log.e("关闭遮罩层", "CALL_STATE_IDLE");
					break;
				default:
					break;
				}
			}

		}

	}

	public void resetUserInfo() {
		if (user != null) {
			user = new UserInfo();
		}
	}

	public void resetData() {
		if (data != null) {
			data = new Data();
		}
	}

	private void restoreUser() {
		if (user == null || user.userId == 0 || user.deptId == 0) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(
                        new BufferedInputStream(new FileInputStream(new File(getFilesDir(), "user"))));
				user = (UserInfo) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void restoreData() {
		if (data == null) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(
                        new BufferedInputStream(new FileInputStream(new File(getFilesDir(), "basic_data"))));
				data = (Data) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (data == null) {
					data = new Data();
				}
			}
		}
	}

	public static class Data implements Serializable {
		// 备注原因
		public ArrayList<Reason> remainReasons;
		// 拒收原因
		public ArrayList<Reason> refuseReasons;
		// 周转品原因
		public ArrayList<Reason> turnReasons;
		// 代收货款原因
		public ArrayList<Reason> payReasons;
		// 配送站
		public ArrayList<StationInfo> stationsInfos;
		// 配送员
		public ArrayList<UserInfo> deliveryMen;
		// 集散中心
		public ArrayList<SortingCenterInfo> sortingCenterInfos;
	}
}
