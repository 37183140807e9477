/*
 * Binds loading batches to list rows showing batch number, destination and counts, and lets the
 * user remove one after a confirmation dialog. A tap on a row's remove view records that row's
 * position in currentPosition and calls showDialogByType; the confirm button then calls
 * deleteBatch, which broadcasts that position. The adapter never removes the row itself, and one
 * AlertDialog kept in _dialog is reused for every tap.
 */
package com.melraren.runningfish.adpater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.ResponseUploadCar;

import java.util.List;

/**
 * 装车批次列表的适配器
 */
public class UpCarAdapter extends BaseAdapter {
	private Context mContext;
	private List<ResponseUploadCar> mlist;
	/**
	 * Row whose remove view was tapped last; stays null until the first tap.
	 */
	private Integer currentPosition;

	public UpCarAdapter(Context mContext, List<ResponseUploadCar> list) {
		super();
		this.mContext = mContext;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mlist != null && mlist.size() > 0 ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_activity_upcar, null);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tv_counte = (TextView) convertView
					.findViewById(R.id.tv_counte);
			viewHolder.iv_del = (TextView) convertView
					.findViewById(R.id.iv_del);
			viewHolder.ll_item_carrier = (LinearLayout) convertView.findViewById(R.id.ll_item_carrier);
			viewHolder.tv_name_carrier = (TextView) convertView.findViewById(R.id.tv_name_carrier);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Joining with an empty string turns the number into text; a null number shows as blank.
		if (mlist.get(position).batchno != null) {
			viewHolder.tv_name.setText( mlist.get(position).batchno+"");
		} else {
			viewHolder.tv_name.setText("");
		}
		if (mlist.get(position).destinationname != null) {
			viewHolder.tv_address
					.setText(mlist.get(position).destinationname);
		} else {
			viewHolder.tv_address.setText("");
		}
		// Shown only when both counts exist; for example, 3 orders and 5 packages give 3单5件.
		if (mlist.get(position).ordercount != null
				&& mlist.get(position).packagecount != null) {
			viewHolder.tv_counte.setText(mlist.get(position).ordercount + "单"
					+ mlist.get(position).packagecount + "件");
		} else {
			viewHolder.tv_counte.setText("");
		}

		// Set again on every bind, so a recycled row deletes its current position rather than the
		// one it was first built for.
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPosition = position;
				String desc = "您确认要移除该批次吗？";
				showDialogByType("tel", desc);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_counte;
		TextView iv_del;
		LinearLayout ll_item_carrier;
		TextView tv_name_carrier;
	}

	private AlertDialog _dialog;

	/**
	 * Inflates a new layout on each call. Only type tel sets the message, relabels the confirm
	 * button and hides the number view, and only that type deletes on confirm.
	 */
	public void showDialogByType(final String type, final String smsDesc) {
		// 自定义提示框
		View layout = View.inflate(mContext, R.layout.dialog_tel, null);
		TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
		TextView tv_tel_number = (TextView) layout
				.findViewById(R.id.tv_tel_number);
		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_tel_cancel);
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_tel_calling);
		if (type.equals("tel")) {
			tv_tel_tip.setText(smsDesc);
			tv_tel_tip.setPadding(0, 0, 0, 20);
			tv_ok.setText(R.string.dialog_ok_calling);
			tv_tel_number.setVisibility(View.GONE);
		}

		// The dialog is shown before its layout is set, so the custom layout set afterwards
		// replaces the content the AlertDialog installs when it first shows.
		if (null != _dialog) {

			_dialog.show();
		} else {
			_dialog = new AlertDialog.Builder(mContext).create();
			_dialog.show();
		}
		/** 得到当前窗口 */

		Window window = _dialog.getWindow();
		// 自定义的View(整体布局)
		/** 将自己写好的布局的view填充到dialog */
		window.setContentView(layout);

		// 关闭或取消的view
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != _dialog) {
					_dialog.dismiss();
				}

			}
		});

		// 确认的view
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("tel")) {
					deleteBatch(smsDesc);
				}
				if (null != _dialog) {
					_dialog.dismiss();
				}

			}
		});
		// 监听返回按钮
		_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Only the first back press closes the dialog. Returning true consumes every key,
				// repeats included.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					_dialog.dismiss();
				}

				return true;
			}
		});

	}
	protected void deleteBatch(String desc) {
		// Receivers of this action get the remembered row position under the key position.
		Intent intent = new Intent("com.melraren.runningfish.deletebatch");
		intent.putExtra("position", currentPosition);
		mContext.sendBroadcast(intent);
	}

}
