/*
 * Final step of password recovery: it takes the user id and verification code passed in the
 * starting Intent, collects a new password typed twice, and posts the id, code and password
 * together to the change-password endpoint. onCreate reads the extras before findView so the id
 * can be displayed, then setListener wires the back area, the confirm button and the cancel
 * button. Confirm runs check first and sends the request only when every input rule passes. The
 * server's result code decides between a success dialog leading to the login screen and a toast.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UserInfoUpdatePwd;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * 密码修改界面
 */
public class UpdatePwdActivity extends BaseActivity{
	
	/**
	 * Log tag used by onFailure when recording the error number.
	 */
	private final String TAG = "UpdatePwdActivity";

	private RelativeLayout rlBackValidate;
	private EditText etNewPwd, etNewPwd2;
	private Button btnConfirm;
	private Button btnCancel;
	private TextView tvUpdateUserid;
	private TextView tv_update_username;
	
	/**
	 * Id read from the Intent; -1 when the caller passed no userId extra, and it is sent to the
	 * server unchanged.
	 */
	int userId;
	String userName;
	/**
	 * Verification code typed on the previous screen; it is not checked here, only forwarded with
	 * the new password so the server can confirm it.
	 */
	String checkCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		
		// Must run before findView, which displays userId.
		userId = getIntent().getIntExtra("userId", -1);
		checkCode = getIntent().getStringExtra("checkCode");
		findView();
		setListener();
	}

	/******************************* 初始化布局组件 *****************************************/

	private void findView() {

		rlBackValidate = (RelativeLayout) findViewById(R.id.rlBackValidate);
		etNewPwd = (EditText) findViewById(R.id.et_new_password);
		etNewPwd2 = (EditText) findViewById(R.id.et_new_password2);

		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvUpdateUserid = (TextView) findViewById(R.id.tv_update_userid);
		// userId + "" turns the int into text, so a missing extra shows as -1.
		tvUpdateUserid.setText(userId+"");
		tv_update_username = (TextView) findViewById(R.id.tv_update_username);
		tv_update_username.setText(ForgetPasswordActivity.UserID);
	}

	/******************************* 响应点击事件 *****************************************/
	private void setListener() {

		// The back area only closes this screen, returning to the activity below it in the back
		// stack.
		rlBackValidate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 确认修改密码
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check shows its own toast on failure, so nothing is sent and the typed fields
				// stay for correction.
				if (check()) {
					updatePassword();	//修改密码
				}
			}
		});
		// 取消并返回首页
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks before leaving; the negative button has no listener, so it only closes the
				// dialog and keeps the typed passwords.
				new AlertDialog.Builder(UpdatePwdActivity.this)
				.setTitle("提示").setMessage("是否返回首页？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the login screen and finishes this one so Back does not return to
						// the form.
						startActivity(new Intent(UpdatePwdActivity.this,LoginActivity.class));
						finish();
					}
				}).setNegativeButton("取消", null)
				.show();
			}
		});
	}

	/********************************** 检测输入框 *************************************/
	private boolean check() {
		// Both entries are trimmed, so leading or trailing spaces never count toward the length or
		// the match.
		String newpwd = etNewPwd.getText().toString().trim();
		String newpwd2 = etNewPwd2.getText().toString().trim();

		
		// Rules are tried in order and only the first failing one is reported: empty first field,
		// empty second field, first field shorter than 6 characters, then mismatch. For example
		// "abc12" in both fields fails the length rule at 5 characters, while "abcdef" and
		// "abcdeg" pass the length rule and fail the match.
		if (newpwd.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG)
					.show();
		} else if (newpwd2.length() == 0) {
			Toast.makeText(getApplicationContext(), "请再次输入密码", Toast.LENGTH_LONG)
					.show();
		} else if(newpwd.length() < 6){
			Toast.makeText(getApplicationContext(), "您的密码过于简单，密码长度必须大于六位", Toast.LENGTH_LONG).show();
		} else if (!newpwd.equals(newpwd2)) {
			Toast.makeText(getApplicationContext(), "两次秘密不一致，请重新输入",
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}

		// Reached after any of the toast branches.
		return false;
	}

	/**
	 * 修改密码
	 */
	private void updatePassword() {
		String url = "https://api.example/api/pms/ChangePassWord/changpassword";
		// Re-reads the first field rather than receiving it from check; it is the same trimmed
		// text that passed validation.
		String newpwd = etNewPwd.getText().toString().trim();
		UserInfoUpdatePwd pwdUpdate = new UserInfoUpdatePwd();
		pwdUpdate.userId = userId;
		pwdUpdate.password = newpwd;
		pwdUpdate.checkCode = checkCode;

		// The request body is the UserInfoUpdatePwd bean filled above; the callback receives the
		// parsed Response.
		HttpUtils.getInstance().post(url,pwdUpdate,new AjaxCallBack<Response>() {
			
			@Override
			public void onSuccess(Response response) {
				// Only this code opens the success dialog, whose single button leads to login.
				if ("AQ_001".equals(response.mobileHead.code)) {	//修改成功
					new AlertDialog.Builder(UpdatePwdActivity.this)
					.setMessage("恭喜您，密码修改成功！")
					.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(UpdatePwdActivity.this, LoginActivity.class));
							finish();
						}
					}).show();
				} else if ("AQ_002".equals(response.mobileHead.code) || "GL_000".equals(response.mobileHead.code)) {	//密码修改失败
					// Both failure codes show the server's message, or a fixed busy text when that
					// message is empty; any other code shows nothing.
					Toast.makeText(getApplicationContext(),
							TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
				}
				// The base callback runs after the UI work in every success case.
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (t != null) {
					t.printStackTrace();
				}
				LogUtils.i(TAG, "errorNO="+errorNo);
				// The error number is checked before the exception type, so a 500 shows the
				// system-error toast even when t is an IOException.
				if (errorNo == 500) {
					Toast.makeText(getApplicationContext(),"系统错误请稍后重试",Toast.LENGTH_LONG).show();
					return;
				} else if (t != null && (t.getClass() == SocketTimeoutException.class ||
						t.getClass() == ConnectException.class ||
						t instanceof IOException)) {
					// Any IOException counts as a network error; socket timeouts and refused
					// connections are IOException subclasses too.
					Toast.makeText(getApplicationContext(), "网络错误，请检查网络！",Toast.LENGTH_LONG).show();
				} else if (t instanceof JsonParseException || t instanceof JSONException) {
					Toast.makeText(UpdatePwdActivity.this, "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				} else {
					// Errors outside these cases go to the base AjaxCallBack handling.
					super.onFailure(t, errorNo, strMsg);
				}
				
			}
		}, true);
	}
}
