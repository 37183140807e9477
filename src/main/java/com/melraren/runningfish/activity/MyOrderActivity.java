/*
 * Shows a courier's daily order dashboard. User names come from the application's user object,
 * today's order counts and cash amounts come from one server request, and the number of photos
 * waiting to upload comes from the local database. onCreate runs findView first, because the
 * listener setup, user info and data filling all use the looked-up views. It then starts
 * PhotoUpLoadService. Data is loaded only at creation, so returning from the sign-details or task
 * screens does not refresh it.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.RequestMyOrder;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.service.PhotoUpLoadService;
import com.melraren.runningfish.utils.HttpUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the wait-return image. The task row uses its own anonymous
 * listener.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_user_distributionName;
	// 用户登陆名
	private TextView tv_user_name;
	// 用户部门名称
	private TextView tv_user_dept_name;
	// 待返站发放单数
	private TextView tv_order_num_wait_return_today;
	// 今日完成单数
	private TextView tv_order_num_today_finished;
	// 今日滞留单数
	private TextView tv_order_num_retention_today;
	// 今日拒收单数
	private TextView tv_order_num_rejection_today;
	// 今日完成收件单数
	private TextView tv_order_num_received_today;

	// 节省现金
	private TextView tv_cash_num_saving;
	// 实收现金
	private TextView tv_cash_num_received_actual;
	// 实退现金
	private TextView tv_cash_num_refund_actual;

	// 今日完成快递收件(现金)
	private TextView tv_cash_num_express_received_today;

	// 跳转到签收详情的ImageView控件
	private ImageView iv_order_num_wait_return_today;
	// 跳转到我的任务
	private View ll_my_task;
	
	//未提交的照片数量
	private TextView tv_photo_not_upload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initTitle(getResources().getString(R.string.str_my_order));

		// 初始化各个控件
		findView();

		// 设置点击事件
		setOnClickListener();

		// 从Application中获取用户信息并显示到控件中
		initUserInfo();

		// 从服务器抓取用户的订单信息
		updateMyOrderData();
		
		//顯示未提交的照片数量
		initPhotoNumNotUpload();
		
		// Started on every creation of this screen. If the service is already running, Android
		// just delivers another start command to it.
		startService(new Intent(this, PhotoUpLoadService.class));
	}

	/**
	 * 初始化各个控件
	 */
	private void findView() {
		tv_user_distributionName = (TextView) findViewById(R.id.tv_user_distributionName);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_dept_name = (TextView) findViewById(R.id.tv_user_dept_name);
		tv_order_num_wait_return_today = (TextView) findViewById(R.id.tv_order_num_wait_return_today);
		tv_order_num_today_finished = (TextView) findViewById(R.id.tv_order_num_today_finished);
		tv_order_num_retention_today = (TextView) findViewById(R.id.tv_order_num_retention_today);
		tv_order_num_rejection_today = (TextView) findViewById(R.id.tv_order_num_rejection_today);
		tv_order_num_received_today = (TextView) findViewById(R.id.tv_order_num_received_today);

		tv_cash_num_saving = (TextView) findViewById(R.id.tv_cash_num_saving);
		tv_cash_num_received_actual = (TextView) findViewById(R.id.tv_cash_num_received_actual);
		tv_cash_num_refund_actual = (TextView) findViewById(R.id.tv_cash_num_refund_actual);

		tv_cash_num_express_received_today = (TextView) findViewById(R.id.tv_cash_num_express_received_today);

		tv_photo_not_upload = (TextView) findViewById(R.id.tv_photo_not_upload);
		
		iv_order_num_wait_return_today = (ImageView) findViewById(R.id.iv_order_num_wait_return_today);

		ll_my_task = findViewById(R.id.ll_my_task);
	}

	/**
	 * 设置一些控件的点击事件
	 */
	private void setOnClickListener() {
		iv_order_num_wait_return_today.setOnClickListener(this);
		ll_my_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOrderActivity.this,
						MyTaskActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 从Application中获取用户信息并显示到控件中
	 */
	private void initUserInfo() {
		RunningFishApplication app = (RunningFishApplication) getApplication();
		tv_user_distributionName.setText(app.user.distributionName);
		tv_user_name.setText(app.user.userName);
		// A hyphen is appended after the department name.
		tv_user_dept_name.setText(app.user.deptName + "-");
	}

	/**
	 * 从服务器抓取用户的订单信息
	 */
	private void updateMyOrderData() {
		// Shown before the request and closed in both callbacks.
		final ProgressDialog dialog = showProgressDialog();
		RequestMyOrder q = new RequestMyOrder();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		q.initUser(app.user);

		HttpUtils.getInstance().post("https://api.courier.example/api/dms/myorder/getmyorderdata", q,
				new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response response) {
						closeDialog(dialog);
						// Only this code fills the fields. GL_000 or AJ002 toast the server's
						// message, and any other code leaves the layout's default text.
						if ("AJ_001".equals(response.mobileHead.code)) {
							try {
								int count;
								Double count_d;
								JSONObject jo = new JSONObject(
										response.mobileBodyStr);

								// Each getInt or getDouble throws JSONException if its key is
								// missing or not numeric, and the catch then skips every later
								// field. For example, if RemainCount is absent, only the
								// wait-return and sign counts are updated.
								count = jo.getInt("WaitBackStationCount");
								tv_order_num_wait_return_today
										.setText(Html.fromHtml(count + "单"));

								count = jo.getInt("SignCount");
								tv_order_num_today_finished.setText(Html
										.fromHtml(count + "单"));

								count = jo.getInt("RemainCount");
								tv_order_num_retention_today.setText(Html
										.fromHtml(count + "单"));

								count = jo.getInt("RefuseCount");
								tv_order_num_rejection_today.setText(Html
										.fromHtml(count + "单"));

								count = jo.getInt("PickUpCount");
								tv_order_num_received_today.setText(Html
										.fromHtml(count + "单"));

								// 以下为现金栏的内容填充				
								count_d = jo.getDouble("DepositAmount");
								// Concatenation uses Double.toString, so an amount of 12.5 shows
								// as "12.5元" and a whole 3 shows as "3.0元".
								tv_cash_num_saving.setText((count_d + "元"));

								count_d = jo.getDouble("RealAmount");
								tv_cash_num_received_actual.setText((count_d + "元"));

								count_d = jo.getDouble("RealBackAmount");
								tv_cash_num_refund_actual.setText((count_d + "元"));

								count_d = jo.getDouble("PickUpAmount");
								tv_cash_num_express_received_today.setText((count_d + "元"));

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								// 捕获 gson解析异常
								e.printStackTrace();
							}
						} else if ("GL_000".equals(response.mobileHead.code)
								|| "AJ002".equals(response.mobileHead.code)) {
							Toast.makeText(getApplicationContext(),
									response.mobileHead.message, Toast.LENGTH_LONG)
									.show();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// One generic toast whatever the error number or throwable type.
						super.onFailure(t, errorNo, strMsg);
						closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "更新数据失败！",
								Toast.LENGTH_LONG).show();
					}

				}, true);
	}

	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		// Only outside touches are blocked here. The back key can still cancel the dialog while
		// the request runs.
		dialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		return dialog;
	}

	private void closeDialog(ProgressDialog dialog) {
		// The null and isShowing checks let this run after the user has already dismissed the
		// dialog, or more than once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Only the wait-return image is registered with this listener. Other ids fall to default
		// and do nothing.
		case R.id.iv_order_num_wait_return_today:
			//当点击ImageView时跳转到SignDetailsActivity类中去
			Intent intent = new Intent(this, SignDetailsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	/**
	 * 待上传的照片数量
	 */
	private void initPhotoNumNotUpload() {
		// Read once at creation. Uploads finished later by the service do not change the label
		// until the screen is created again.
		Long num = DBHelper.getInstance(this.getApplicationContext()).getCount();
		// A count of zero leaves the label at its layout text rather than showing "0单".
		if ( num > 0) {
			tv_photo_not_upload.setText(num + "单");
		}
	}

}
