/*
 * Shows a drop-down list of the order types from the `order_type` string array, anchored under a
 * given view. The popup is half the screen wide and as tall as its content. Row clicks go to the
 * caller's listener, which gets the position within that array. The window is returned so the
 * caller can dismiss it after a pick.
 */
package com.melraren.runningfish.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melraren.runningfish.R;
import com.melraren.runningfish.adpater.StringAdapter;

import java.util.Arrays;

@SuppressLint("NewApi")
public class PopUtil {
	public static PopupWindow showPopByType(final Context context,View v,OnItemClickListener listener){
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		ListView lv=new ListView(context);
		Resources res=context.getResources();
		StringAdapter adapter=new StringAdapter(context,Arrays.asList(res.getStringArray(R.array.order_type)));
		lv.setAdapter(adapter);
		// The width is half of the display width in pixels, so a 1080-pixel-wide screen gives a
		// 540-pixel popup; the height follows the list rows.
		final PopupWindow popupWindow=new PopupWindow(lv,dm.widthPixels/2,LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw=new ColorDrawable(res.getColor(R.color.white));
		popupWindow.setBackgroundDrawable(dw);
		// Focusable lets the popup take key events, so Back closes it; outside touches close it as
		// well.
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v);
		// The listener is attached after showing, but before any touch can arrive, so no click is
		// lost.
		lv.setOnItemClickListener(listener);
		return popupWindow;
	}
}
