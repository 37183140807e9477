/*
 * Sends a text message to one phone number and reports the outcome with a toast. On success it
 * removes that conversation from the device's message store. The constructor normalizes the
 * number, builds the sent-status intent and registers a one-shot receiver for it, so it must run
 * before `sendSms`. The receiver and the sender share `mobile` and `content` through the instance
 * fields.
 */
package com.melraren.runningfish.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class SendSmsUtils {
	/**
	 * Holds the parts from the last `sendSms` call; it is written there and read nowhere else.
	 */
	List<String> divideContents;
	Context context;
	@SuppressWarnings("unused")
	String content, mobile;

	public SendSmsUtils(final Context context, String mobile, String content) {
		this.context = context;
		// 号码过长时，从第一个'1'开始截取
		if (mobile.length() > 11) {
			// Example: "008613800000000" has 15 characters; its first '1' is at index 3, so the
			// number becomes "13800000000". A number with no '1' stays unchanged.
			for (int i = 0; i < mobile.length(); i++) {
				if ('1' == mobile.charAt(i)) {
					mobile = mobile.substring(i);
					break;
				}
			}
		}
		this.mobile = mobile;
		this.content = content;

		// 每个实例一个动作，只收到自己这条短信的发送结果
		String SENT_SMS_ACTION = "SENT_SMS_ACTION" + System.nanoTime();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Request code 0, immutable; every part sent by this instance reports through this one
		// pending intent.
		sendPendingIntent = PendingIntent.getBroadcast(context, 0, sentIntent,
				PendingIntent.FLAG_IMMUTABLE);
		// The receiver handles the first sent-status broadcast and then unregisters itself, so
		// each instance shows a single toast.
		context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				// Only a confirmed send leads to deleting the conversation; every failure code
				// just shows the failure toast.
				case Activity.RESULT_OK:
					Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
					deleteSMS();
					context.unregisterReceiver(this);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
					context.unregisterReceiver(this);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
					context.unregisterReceiver(this);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
					context.unregisterReceiver(this);
					break;
				default:
					Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
					context.unregisterReceiver(this);
					break;
				}
			}
		}, new IntentFilter(SENT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Set in the constructor; `sendSms` passes it as the sent-status callback for each part.
	 */
	PendingIntent sendPendingIntent;

	/**
	 * 发送短信
	 */
	public void sendSms() {
		SmsManager smsManager = SmsManager.getDefault();

		// The text is split so each part fits one message; an empty body yields no parts, so
		// nothing is sent.
		divideContents = smsManager.divideMessage(content);
		for (String text : divideContents) {
			smsManager.sendTextMessage(mobile, null, text, sendPendingIntent,
					null);
		}
	}

	/**
	 * 删除短信
	 * 
	 */
	private void deleteSMS() {
		try {
			ContentResolver CR = context.getApplicationContext()
					.getContentResolver();
			Uri uriSms = Uri.parse("content://sms/sent");
			String[] projection = new String[] { "_id AS id",
					"thread_id AS group_id", "address AS contact",
					"body AS msg_content", "date", "type" };
			// The projection renames `thread_id` to `group_id` and `address` to `contact`, which
			// the loop below reads by those aliases.
			Cursor c = CR.query(uriSms, projection, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					// The scan stops at the first sent message whose address equals the normalized
					// `mobile` exactly; a number stored in another format does not match.
					for (int i = 0; i < c.getCount(); i++) {
						int id = c.getInt(c.getColumnIndex("group_id"));
						String msgContent = "msgContent: "
								+ c.getString(c.getColumnIndex("msg_content"));
						String contact = c.getString(c
								.getColumnIndex("contact"));
						Log.e("id", id + "");
						Log.e("内容", msgContent);
						Log.e("电话号码", contact);
						if (contact.equals(mobile)) {
							Uri uriSMS = Uri
									.parse("content://sms/conversations/" + id);
							// The URI names the whole conversation thread, so every message in
							// that thread is removed, not just the one just sent.
							int k = CR.delete(uriSMS, null, null);
							Log.e("删除短息", k + "条");
							break;
						}
						c.moveToNext();
					}
				}
				c.close();
			}
		} catch (Exception e) {
			Log.d("deleteSMS", "Exception:: " + e);
		}
	}
}
