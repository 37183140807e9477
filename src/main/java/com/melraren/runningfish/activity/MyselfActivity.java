/*
 * Profile screen that shows the signed-in user's name, then loads the user's order and earnings
 * figures with one POST request. While the request runs, a progress dialog is shown, and it is
 * closed on both success and failure. On the success code, the JSON body is parsed into MyInfos
 * and used to fill the count and amount labels, the four progress bars and the profile photo. On
 * any other code, the server's message is shown in a toast, and on a network failure a fixed toast
 * is shown. Three underlined text links open the settings, order and task screens.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.MyInfos;
import com.melraren.runningfish.bean.RequestBase;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.view.RoundedImageView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class MyselfActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_setting;
	private TextView tv_my_order;
	private TextView tv_my_task;

	private RoundedImageView iv_round_photo;
	private TextView tv_name;
	private TextView tv_wait_back_station_num;
	private TextView tv_sign_num;
	private TextView tv_reamin_num;
	private TextView tv_refuse_num;

	private ProgressBar pb_fetch_order;
	private ProgressBar pb_2;
	private ProgressBar pb_3;
	private ProgressBar pb_4;
	private TextView tv_fetch_order;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;

	private TextView tv_single_volume;
	private TextView tv_average_score;
	private TextView tv_flowers_count;
	private TextView tv_shit_count;
	private TextView tv_real_amount;
	private TextView tv_real_back_amount;
	private TextView tv_pick_up_amount;
	private TextView tv_deposit_amount;
	private TextView tv_month_commission;

	/**
	 * Stays null until a response with the success code is parsed into it.
	 */
	private MyInfos myInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		findView();
		setListener();
		// Reads the user from the application object, so app.user must already be set when this
		// screen opens. findView must run before this call.
		setUserName();
		getInfos();
	}

	private void getInfos() {
		// Declared final so both callbacks can close the same dialog.
		final ProgressDialog dialog = DialogUtils.showProgressDialog(this);

		RequestBase request = new RequestBase();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		// The request carries the current app.user through initUser.
		request.initUser(app.user);
		HttpUtils.getInstance().post("https://api.example/api/dms/myorder/getmyorderdatanew", request,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
						DialogUtils.closeDialog(dialog);
						// If the response, its code or its body is null, the dialog closes but
						// nothing is filled in and no toast is shown.
						if (response != null && response.mobileHead.code != null
								&& response.mobileBodyStr != null) {
							if ("AJ_001".equals(response.mobileHead.code)) {
								// Gson reads only the fields of MyInfos marked @Expose; every
								// other field keeps its default value.
								Gson gson = new GsonBuilder()
										.excludeFieldsWithoutExposeAnnotation()
										.create();
								myInfos = gson
										.fromJson(response.mobileBodyStr,
												new TypeToken<MyInfos>() {
												}.getType());
								// Guards against a null parse result before any view is updated.
								if (myInfos != null) {
									setTextView(myInfos);
									setProgressBar(myInfos);
									setUserImage(myInfos.image);
								}
							} else {
								// For any code other than the success code, the server's own
								// message is shown as it arrives.
								Toast.makeText(getApplicationContext(),
										response.mobileHead.message,
										Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						DialogUtils.closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "请求信息失败，请检查网络",
								Toast.LENGTH_LONG).show();
					}
				}, true);

	}

	/**
	 * A null or empty image value skips loading, and the photo view keeps the image from the
	 * layout.
	 */
	protected void setUserImage(String image) {
		if (!TextUtils.isEmpty(image)) {
			FinalBitmap.create(this).display(iv_round_photo, image);
		}
	}

	private void setProgressBar(MyInfos myInfos) {
		// Each value is multiplied by 100 and cast to int, so 0.756 gives progress 75. A negative
		// value skips the bar and leaves its current progress unchanged.
		if (myInfos.fetchOrder >= 0) {
			pb_fetch_order.setProgress((int) (myInfos.fetchOrder * 100));
		}
		if (myInfos.commonOrder >= 0) {
			pb_2.setProgress((int) (myInfos.commonOrder * 100));
		}
		if (myInfos.returnGoodsOrder >= 0) {
			pb_3.setProgress((int) (myInfos.returnGoodsOrder * 100));
		}
		if (myInfos.oTwoO >= 0) {
			pb_4.setProgress((int) (myInfos.oTwoO * 100));
		}
	}

	private void setTextView(MyInfos myInfos) {
		// A negative value counts as missing and leaves the label's existing text. A count of 12
		// becomes "12单".
		if (myInfos.waitBackStationCount >= 0) {
			tv_wait_back_station_num.setText(myInfos.waitBackStationCount
					+ "单");
		}
		if (myInfos.signCount >= 0) {
			tv_sign_num.setText(myInfos.signCount + "单");
		}
		if (myInfos.remainCount >= 0) {
			tv_reamin_num.setText(myInfos.remainCount + "单");
		}
		if (myInfos.refuseCount >= 0) {
			tv_refuse_num.setText(myInfos.refuseCount + "单");
		}

		if (myInfos.singleVolume >= 0) {
			tv_single_volume.setText(myInfos.singleVolume + "单");
		}
		if (myInfos.averageScore >= 0) {
			// The number is printed with Java's default string conversion for its type plus the
			// unit, with no rounding or formatting applied.
			tv_average_score.setText(myInfos.averageScore + "分");
		}
		if (myInfos.flowersCount >= 0) {
			tv_flowers_count.setText(myInfos.flowersCount + "朵");
		}
		if (myInfos.shitCount >= 0) {
			tv_shit_count.setText(myInfos.shitCount + "坨");
		}
		// Amounts are also concatenated without any rounding, so every digit of the stored value
		// appears.
		if (myInfos.realAmount >= 0) {
			tv_real_amount.setText(myInfos.realAmount + "元");
		}
		if (myInfos.realBackAmount >= 0) {
			tv_real_back_amount.setText(myInfos.realBackAmount + "元");
		}
		if (myInfos.pickUpAmount >= 0) {
			tv_pick_up_amount.setText(myInfos.pickUpAmount + "元");
		}
		if (myInfos.depositAmount >= 0) {
			tv_deposit_amount.setText(myInfos.depositAmount + "元");
		}
		if (myInfos.monthCommission >= 0) {
			tv_month_commission.setText(myInfos.monthCommission + "元");
		}
	}

	private void setUserName() {
		RunningFishApplication app = (RunningFishApplication) getApplication();
		// Appending "" makes a null userName show as the text "null" instead of throwing, but
		// app.user itself must be non-null.
		tv_name.setText(app.user.userName + "");
	}

	private void setListener() {
		// All three links share this activity's onClick, which tells them apart by view id.
		tv_setting.setOnClickListener(this);
		tv_my_order.setOnClickListener(this);
		tv_my_task.setOnClickListener(this);
	}

	private void findView() {
		tv_setting = (TextView) this.findViewById(R.id.tv_setting);

		tv_my_order = (TextView) this.findViewById(R.id.tv_my_order);
		// Underlined HTML text makes the label look like a link.
		tv_my_order.setText(Html.fromHtml("<u>更多</u>"));

		tv_my_task = (TextView) this.findViewById(R.id.tv_my_task);
		tv_my_task.setText(Html.fromHtml("<u>更多</u>"));

		iv_round_photo = (RoundedImageView) this
				.findViewById(R.id.iv_round_photo);

		tv_name = (TextView) this.findViewById(R.id.tv_name);

		tv_wait_back_station_num = (TextView) this
				.findViewById(R.id.tv_wait_back_station_num);

		tv_sign_num = (TextView) this.findViewById(R.id.tv_sign_num);
		tv_reamin_num = (TextView) this.findViewById(R.id.tv_reamin_num);
		tv_refuse_num = (TextView) this.findViewById(R.id.tv_refuse_num);
		pb_fetch_order = (ProgressBar) this.findViewById(R.id.pb_fetch_order);
		pb_2 = (ProgressBar) this.findViewById(R.id.pb_2);
		pb_3 = (ProgressBar) this.findViewById(R.id.pb_3);
		pb_4 = (ProgressBar) this.findViewById(R.id.pb_4);
		tv_fetch_order = (TextView) this.findViewById(R.id.tv_fetch_order);
		tv_2 = (TextView) this.findViewById(R.id.tv_2);
		tv_3 = (TextView) this.findViewById(R.id.tv_3);
		tv_4 = (TextView) this.findViewById(R.id.tv_4);

		tv_single_volume = (TextView) this.findViewById(R.id.tv_single_volume);
		tv_average_score = (TextView) this.findViewById(R.id.tv_average_score);
		tv_flowers_count = (TextView) this.findViewById(R.id.tv_flowers_count);
		tv_shit_count = (TextView) this.findViewById(R.id.tv_shit_count);
		tv_real_amount = (TextView) this.findViewById(R.id.tv_real_amount);
		tv_real_back_amount = (TextView) this
				.findViewById(R.id.tv_real_back_amount);
		tv_pick_up_amount = (TextView) this.findViewById(R.id.tv_pick_up_amount);
		tv_deposit_amount = (TextView) this.findViewById(R.id.tv_deposit_amount);
		// The deposit amount is the only value shown in bold.
		tv_deposit_amount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_month_commission = (TextView) this
				.findViewById(R.id.tv_month_commission);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three links fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_setting:
			// 到设置
			Intent toSetting = new Intent(this, SettingActivity.class);
			this.startActivity(toSetting);

			break;
		case R.id.tv_my_order:
			// 到我的订单
			Intent toMyOrder = new Intent(this, MyOrderActivity.class);
			this.startActivity(toMyOrder);
			break;
		case R.id.tv_my_task:
			// 到我的任务
			Intent intent = new Intent(this, MyTaskActivity.class);
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
