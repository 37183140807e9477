/*
 * Classifies the current connection as none, WiFi or phone by looking at the active network's
 * type. The three boolean helpers each call `getNetWorkType` and compare its result to one
 * constant.
 */
package com.melraren.runningfish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TelephoneNetWorkUtils {
	/**
	 * The values are public and not final, so code elsewhere could change them; the comparisons
	 * here read them at call time.
	 */
	public static int NETWORK_NONE = 0;
	public static int NETWORK_PHONE = 1;
	public static int NETWORK_WIFI = 2;

	/**
	 * 获取网络连接类型
	 * 
	 * @param context
	 *            上下文
	 * @return int 类型 返回NETWORK_NONE为无网络，NETWORK_PHONE为手机网络，NETWORK_WIFI为WIFI网络
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, which maps to `NETWORK_NONE`.
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info == null) {
			return NETWORK_NONE;
		} else {
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
			} else {
				// Any active type other than WiFi, such as mobile or ethernet, is reported as
				// `NETWORK_PHONE`.
				return NETWORK_PHONE;
			}
		}
	}

	/**
	 * 是否WIFI网络
	 * 
	 * @param context
	 * @return boolean true 为WIFI网络，false为其他网络(手机网络或则无网络)
	 */
	public static boolean isWifi(Context context) {
		boolean flag = false;
		int info = getNetWorkType(context);
		if (info == NETWORK_WIFI) {
			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * 是否手机网络
	 * 
	 * @param context
	 * @return boolean true 为手机网络，false为其他网络(WIFI网络或则无网络)
	 */
	public static boolean isPhone(Context context) {
		boolean flag = false;
		int info = getNetWorkType(context);
		if (info == NETWORK_PHONE) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 是否有网络
	 * 
	 * @param context
	 * @return boolean false为无网络，true为有网络状态。
	 */
	public static boolean isNetAvailable(Context context) {

		int nType = getNetWorkType(context);
		// Availability only means an active network exists; it is not a test of whether a server
		// can be reached.
		if (nType == NETWORK_NONE) {
			return false;
		}
		return true;
	}

}
