/*
 * First step of password recovery: it receives a list of UserInfo accounts in the Intent, lets the
 * user pick one when there are several, requests an SMS verification code for that account's
 * phone, then hands the account id and typed code to UpdatePwdActivity. findView fills the phone
 * field from the spinner choice or from the only entry, so the list must hold at least one item.
 * Requesting a code records the chosen id in info and starts a 120-second countdown that keeps the
 * button disabled. The next step is refused until info has been set this way.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.Phone;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码验证
 */
public class ValidateActivity extends BaseActivity {

	private final String TAG = "ValidateActivity";

	/**
	 * Position in list of the chosen account, derived as spinner position minus one; stays 0 when
	 * there is only one account.
	 */
	private int index = 0;
	/**
	 * Holds the spinner's current text; with one account the spinner is never populated, so this
	 * keeps its initial value and the placeholder checks below always pass.
	 */
	private String spinnerText = "null"; // 判断spinner选择的是请选择还是配送商
	/**
	 * Created on each code request; it carries countdown ticks from the Timer thread to the UI
	 * thread.
	 */
	private Handler handler;
	private Timer timer;

	private RelativeLayout rlBackForpwd, rlNextUpdate;
	private EditText etValidate, etPhone;
	private Spinner spValidate;
	private Button btnValidate;

	/**
	 * Set by sendMessages; null means no code has been requested yet, which blocks the next step.
	 */
	private UserInfo info;
	private List<UserInfo> list;
	private LinearLayout rlCommercial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);

		// Unchecked cast of the serializable extra; findView relies on it being non-empty.
		list = (List<UserInfo>) getIntent().getSerializableExtra("userInfos");

		findView();
		setListener();
	}

	/******************************* 初始化布局组件 *****************************************/

	private void findView() {

		rlBackForpwd = (RelativeLayout) findViewById(R.id.rlBackForpwd);
		rlNextUpdate = (RelativeLayout) findViewById(R.id.rlNextUpdate);
		etValidate = (EditText) findViewById(R.id.etValidate);

		etPhone = (EditText) findViewById(R.id.etPhone);

		spValidate = (Spinner) findViewById(R.id.sp_validate);
		btnValidate = (Button) findViewById(R.id.btn_validate);
		rlCommercial = (LinearLayout) findViewById(R.id.rlCommercial);

		// Several accounts: show the chooser. The placeholder sits at position 0, so each
		// account's name is at its list index plus one.
		if (list.size() > 1) {
			rlCommercial.setVisibility(View.VISIBLE);
			final List<String> spinnerItems = new ArrayList<String>();
			spinnerItems.add(0, "请选择配送商");
			for (UserInfo userInfo : list) {
				spinnerItems.add(userInfo.distributionName);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ValidateActivity.this,
					android.R.layout.simple_spinner_item, spinnerItems);
			spValidate.setAdapter(adapter);

			// 配送商选择监听
			spValidate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// Example: choosing position 2 gives index 1, the second account, and fills
					// its phone; position 0 gives index -1 and clears the field.
					spinnerText = spinnerItems.get(position);
					index = position - 1;
					if (index >= 0) {
						etPhone.setText(list.get(index).CellPhone);
					} else {
						etPhone.setText("");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			rlCommercial.setVisibility(View.GONE);
			// Single account: the chooser stays hidden and its phone is filled directly.
			etPhone.setText(list.get(0).CellPhone);
		}

	}

	/******************************* 响应点击事件 *****************************************/
	private void setListener() {

		rlBackForpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 下一步修改密码
		rlNextUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check()) {

					// No code has been requested in this visit, so there is nothing for the server
					// to match.
					if (info == null) { // 尚未获取验证码
						Toast.makeText(ValidateActivity.this, "验证码输入错误",
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// 验证码随改密码请求交服务器核对
						String checkCode1 = etValidate.getText().toString()
								.trim();
						Intent intent = new Intent(ValidateActivity.this,
								UpdatePwdActivity.class);
						// Putting the same key twice keeps the later value, so the id sent is
						// info.userId, captured when the code was requested.
						intent.putExtra("userId", list.get(index).userId);
						intent.putExtra("userId", info.userId);
						intent.putExtra("checkCode", checkCode1);
						startActivity(intent);
					}
				}

				// Runs whether or not check passed: an empty phone field raises the no-phone
				// dialog.
				String mobilePhone1 = etPhone.getText().toString().trim();
				if (mobilePhone1.length() == 0) {
					checkPhone();
				}
			}
		});

		// 获取验证码
		btnValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks code requests while the placeholder is chosen; with a single account
				// spinnerText never equals it.
				if (!spinnerText.equals("请选择配送商")) {
					String mobilePhone = etPhone.getText().toString().trim();
					if (mobilePhone.length() != 0) {

						// sendMessages returns before the server answers, so the countdown starts
						// at once whatever the result.
						sendMessages(); // 获取验证码

						// 120秒之内只能获取一次验证码
						btnValidate.setEnabled(false);

						// Created inside the click handler, which runs on the UI thread, so
						// handleMessage may update the button.
						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what > 0) {
									btnValidate.setText("剩余" + msg.what + "秒");
								} else {
									btnValidate.setText("获取验证码");
									btnValidate.setEnabled(true);
									timer.cancel();
								}

								super.handleMessage(msg);
							}
						};
						// Ticks start immediately and repeat every second: 120, 119 and so on
						// reach 0 after about 120 seconds, when the handler restores the label,
						// enables the button and cancels this timer.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							int i = 120;

							@Override
							public void run() {
								Message message = new Message();
								// Post-decrement sends the current count and then lowers it; the
								// third tick, for example, sends 118.
								message.what = i--;
								handler.sendMessage(message);
							}
						}, 0, 1000);

					} else {
						checkPhone();
					}
				} else {
					Toast.makeText(ValidateActivity.this, "请选择配送商",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/********************************** 检测输入框 *************************************/
	private boolean check() {
		String validate = etValidate.getText().toString().trim();

		boolean result = false;
		// Checks in order: empty code first, then the placeholder choice; result stays false for
		// either failure.
		if (validate.length() == 0) {
			Toast.makeText(getApplicationContext(), "验证码不能为空",
					Toast.LENGTH_LONG).show();
		} else if (spinnerText.equals("请选择配送商")) {
			Toast.makeText(getApplicationContext(), "请选择配送商",
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}

		return result;
	}

	/********************************** 未设置手机号码 *************************************/
	private void checkPhone() {
		// Only a notice; it changes no state.
		new AlertDialog.Builder(ValidateActivity.this).setTitle("提示")
				.setMessage("您未设置手机号，请发送邮件到service@helpdesk.example或拨打系统运维电话进行维护！")
				.setPositiveButton("确认", null).show();
	}

	/********************************** 发送验证码 *************************************/
	private void sendMessages() { // 获取验证码

		String mobilePhone1 = etPhone.getText().toString().trim();
		String url = "https://api.example/api/pms/ChangePassWord/SendMessage";
		Phone phone = new Phone();
		phone.CellPhone = mobilePhone1;
		info = new UserInfo();
		// Picks the same account whose phone fills etPhone: the spinner index with several
		// accounts, otherwise the only one.
		if (list.size() > 1) {
			info.userId = list.get(index).userId;
		} else {
			info.userId = list.get(0).userId;
		}

		// Only the phone number is posted; the account id stays in info for the next screen.
		HttpUtils.getInstance().post(url, phone, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response response) {
				GsonBuilder gb = new GsonBuilder();
				gb.excludeFieldsWithoutExposeAnnotation().create();
				// Success shows the server's message as-is; the failure code falls back to a busy
				// text when the message is empty; other codes show nothing.
				if ("AQ_005".equals(response.mobileHead.code)) { // 获取验证码成功
					Toast.makeText(getApplicationContext(),
							response.mobileHead.message, Toast.LENGTH_LONG)
							.show();

				} else if ("AQ_006"
						.equals(response.mobileHead.code)) { // 获取验证码失败
					Toast.makeText(getApplicationContext(),
							TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG)
							.show();
				}

				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (t != null) {
					t.printStackTrace();
				}
				LogUtils.i(TAG, "errorNO=" + errorNo);
				// 500 is checked first, then network IOExceptions, then JSON parse errors;
				// anything else goes to the base handler.
				if (errorNo == 500) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试",
							Toast.LENGTH_LONG).show();
				} else if (t != null && (t.getClass() == SocketTimeoutException.class
						|| t.getClass() == ConnectException.class
						|| t instanceof IOException)) {
					Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
				} else if (t instanceof JsonParseException || t instanceof JSONException) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				} else {
					super.onFailure(t, errorNo, strMsg);
				}
			}

		}, true);

	}

	/**
	 * 解析json，取出CheckCode
	 */
	private String validateJson(String strResult) throws JSONException {
		// Throws JSONException when the text is not a JSON object or has no CheckCode field.
		JSONObject jsonObject = new JSONObject(strResult);
		return jsonObject.getString("CheckCode");
	}

}
