/*
 * Builds a full-width popup from the pop_select layout, sized to its content height, that takes
 * focus and closes on outside touches.
 */
package com.melraren.runningfish.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melraren.runningfish.R;

public class SelectPopWindow extends PopupWindow {

	private Context mContext;
	private View mMenuView;
	public Button bt_after_use;
	public Button bt_no_use;

	public SelectPopWindow(Context context) {
		super();
		mContext = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent root means the popup's size comes from setWidth and setHeight
		// below.
		mMenuView = inflater.inflate(R.layout.pop_select,
				null);

		setContentView(mMenuView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent drawable keeps the background invisible, while a non-null background lets
		// outside touches dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	}
	/**
	 * Callers use this inflated content view to find and wire its child views.
	 */
	public View getView(){
		return mMenuView;
	}
}
