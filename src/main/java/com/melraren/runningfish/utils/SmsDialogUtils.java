/*
 * Opens a dialog for texting a customer, either by picking one of six prepared messages or by
 * typing one's own. Each template begins with the delivery person's name. Tapping a template sends
 * it to `toPhone` through `SendSmsUtils` and closes the dialog. A position just past the templates
 * swaps the list for a text box, whose send and cancel buttons either send the typed text or
 * return to the list.
 */
package com.melraren.runningfish.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.adpater.SmsDialogAdapter;

public class SmsDialogUtils {
	private AlertDialog smsDialog;
	private Window smsDialogWindow;
	private ListView lv;
	private EditText et_sms;
	private TextView tv_send_sms;
	private TextView tv_cancle_sms;
	private View ll_edittext_area;
	/**
	 * Fixed at six entries; the click handler compares positions against this length.
	 */
	private String contents[] = new String[6];

	@SuppressWarnings("null")
	public SmsDialogUtils(final Context context, String distributionName,
			final String toPhone) {
		contents[0] = "您好，我是" + distributionName
				+ "配送员，联系您手机无法接通且家中无人，请您看到信息后与我联系，谢谢。";
		contents[1] = "您好，我是" + distributionName + "配送员，联系您手机无人接听，请您看到信息后与我联系，谢谢。";
		contents[2] = "您好，我是" + distributionName
				+ "配送员，联系您手机无法接通，请您看到信息后与我联系，谢谢。";
		contents[3] = "您好，我是" + distributionName
				+ "配送员，联系您手机关机，请您看到信息后与我联系，谢谢。";
		contents[4] = "您好，我是" + distributionName
				+ "配送员，我已到达您公司/学校门口，请您看到信息后来领取货物，谢谢。";
		contents[5] = "您好，我是" + distributionName
				+ "配送员，您的快件已由门卫签收，请您注意查收，谢谢。";
		smsDialog = new AlertDialog.Builder(context).create();
		smsDialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before its content is set, since the window used for
		// `setContentView` is taken from the shown dialog.
		smsDialog.show();
		smsDialogWindow = smsDialog.getWindow();
		// Clearing this flag lets the EditText in the custom layout bring up the soft keyboard.
		smsDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		smsDialogWindow.setContentView(R.layout.dialog_sms);
		ll_edittext_area = smsDialogWindow.findViewById(R.id.ll_edittext_area);
		et_sms = (EditText) smsDialogWindow.findViewById(R.id.et_sms);
		tv_send_sms = (TextView) smsDialogWindow.findViewById(R.id.tv_send_sms);
		tv_cancle_sms = (TextView) smsDialogWindow
				.findViewById(R.id.tv_cancle_sms);
		lv = (ListView) smsDialogWindow.findViewById(R.id.lv_show_sms);
		lv.setAdapter(new SmsDialogAdapter(context, contents));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 点击预设短信直接发送，点击最后一项则切换到自定义输入
				if (position < contents.length) {
					new SendSmsUtils(context, toPhone, contents[position]).sendSms();
					smsDialog.dismiss();
				} else if (position == contents.length) {
					lv.setVisibility(View.GONE);
					ll_edittext_area.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_send_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input does nothing and the dialog stays open; any non-empty text, even
				// spaces, is sent.
				if (et_sms.getText().toString().length() > 0) {
					new SendSmsUtils(context, toPhone, et_sms.getText()
							.toString()).sendSms();
					smsDialog.dismiss();
				}

			}
		});
		tv_cancle_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel only swaps back to the list; the dialog stays open and the typed text is
				// kept.
				lv.setVisibility(View.VISIBLE);
				ll_edittext_area.setVisibility(View.GONE);

			}
		});
	}
}
