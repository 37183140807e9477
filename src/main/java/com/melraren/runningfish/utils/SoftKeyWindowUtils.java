/*
 * Hides the soft keyboard for an activity, using the window token of its decor view rather than
 * that of a focused field.
 */
package com.melraren.runningfish.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyWindowUtils {
	/**
	 * 隐藏编辑软键盘
	 * */
	public static void hideSoftKeyWindow(Activity activity) 
	{
	   InputMethodManager imm = (InputMethodManager)  activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	   // Flag 0 hides the keyboard however it was opened.
	   imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0); 
	}
}
