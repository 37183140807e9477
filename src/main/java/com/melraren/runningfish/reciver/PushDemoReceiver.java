/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. A payload
 * broadcast first sends a feedback receipt through PushManager, then parses the payload as JSON.
 * If the payload has a "Detials" object, its Title and Message go into instance fields and a
 * notification is posted that opens MyMessageActivity with the raw payload. A client-ID broadcast
 * saves the ID into preferences. onReceive must set mContext, title and content before calling
 * showNotification, which reads them.
 */
package com.melraren.runningfish.reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.melraren.runningfish.R;
import com.melraren.runningfish.activity.MyMessageActivity;
import com.melraren.runningfish.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PushDemoReceiver
 * @Description: 个推广播处理
 * 
 */
public class PushDemoReceiver extends BroadcastReceiver {

	public static StringBuilder payloadData = new StringBuilder();
	private String title;
	private String content;

	private String time;
	/**
	 * Every notification is posted with this same id, so a new one replaces the previous one
	 * instead of stacking.
	 */
	private static final int NOTIFICATION_FLAG = 1;
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept so showNotification can reach system services without a parameter.
		mContext = context;
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			
			//给个推发送回执
		      String taskid = bundle.getString("taskid");
		        String messageid = bundle.getString("messageid");
		        // The receipt is sent before the payload is checked, so it goes out even when the
		        // payload is null or not valid JSON.
		        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		        System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
		        
			if (payload != null) {
				String data = new String(payload);
				
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						jsonObject.optString("MessageType");
						
						// getJSONObject throws when "Detials" is missing or not an object, which
						// jumps to the catch and skips the notification; optString gives "" for an
						// absent Title or Message.
						JSONObject detialsObj = jsonObject.getJSONObject("Detials");// 没有详情则不通知
						 title = detialsObj.optString("Title");
						 content = detialsObj.optString("Message");
						
						showNotification(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)并保存到本地
			String cid = bundle.getString("clientid");
			if(cid!=null){
				// Stored under file "rfd", key "cid"; a null ID leaves any earlier value in place.
				SPUtils.setStringPreferences(context, "rfd", "cid", cid);
				Log.i("clientId", cid);
			}
			
			break;

		default:
			break;
		}
	}

	private void showNotification(String data) {
		NotificationManager mNotifyManager = (NotificationManager)mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建PendingIntent
		Intent intent = new Intent(mContext,MyMessageActivity.class);
		intent.putExtra("data", data);
		// With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the extras
		// of the existing PendingIntent, so a tap opens the latest payload.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		notification.setLatestEventInfo(mContext, title, content,pendingIntent);
		notification.number = 1;
		// FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 通知用户，发送通知
		mNotifyManager.notify(NOTIFICATION_FLAG, notification);
	}

}
