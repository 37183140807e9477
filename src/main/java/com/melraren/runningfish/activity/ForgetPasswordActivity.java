/*
 * Runs the first step of password recovery: the user enters a user code and a locally drawn
 * captcha, and the code is posted to the server to look up the matching accounts. The current
 * captcha text is kept in codeStr; it is set when the views are bound and replaced on a refresh
 * tap or after a wrong entry. On a successful reply, the UserInfos array in the body is parsed by
 * infoJson and passed as a Serializable list to ValidateActivity. The progress bar and its label
 * are shown for the request and hidden on reply or on known failure kinds.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.utils.CodeUtil;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgetPasswordActivity extends BaseActivity {
	private final static String TAG = "ForgetPasswordActivity";
	private RelativeLayout rlBack;
	private RelativeLayout next;
	private EditText etUserName;
	private EditText etCodeStr;//验证码输入框
	private ImageView ivValidate;//验证码图片
	private TextView trade;//换一张验证码
	private ProgressBar pbForget;
	private TextView tvForget;
	/**
	 * Static, so other screens can read the user code; infoJson sets it from the user-code field
	 * while parsing each account.
	 */
	public static String UserID;
	private CodeUtil code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findView();
		initUserName();//获取用户名
		setListener();
	}
//获取控件
	private void findView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBackLogin);
		next = (RelativeLayout) findViewById(R.id.btn_forget_next);
		ivValidate = (ImageView) findViewById(R.id.ivValidate);
		trade = (TextView) findViewById(R.id.trade);
		code = new CodeUtil();
		// The bitmap is drawn first and the text read after, so codeStr matches the image now
		// shown.
		ivValidate.setImageBitmap(CodeUtil.getInstance().createBitmap());
		codeStr = CodeUtil.getInstance().getCode();
		pbForget = (ProgressBar) findViewById(R.id.pb_forget);
		tvForget = (TextView) findViewById(R.id.tv_forget);
		etCodeStr = (EditText) findViewById(R.id.et_code_str);
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etUserName.setFocusable(true);//可以获得焦点
	}
	//获取用户名
	private void initUserName() {
		// When the login screen passes a user name, it is filled in and focus moves straight to
		// the captcha field.
		String Name = (String) getIntent().getCharSequenceExtra("userName");
		if (!TextUtils.isEmpty(Name)) {
			etUserName.setText(Name);
			etCodeStr.requestFocus();
		}

	}
	//控件点击事件合集
	private void setListener() {
		//返回登录界面
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//下一步验证
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (check()) {
					pbForget.setVisibility(View.VISIBLE);
					tvForget.setVisibility(View.VISIBLE);
					final UserInfo userInfo = new UserInfo();
					userInfo.userCode = etUserName.getText().toString().trim();
					final Intent intent = new Intent(ForgetPasswordActivity.this, ValidateActivity.class);
					HttpUtils.getInstance().post(
							"https://api.courier.example/api/pms/ChangePassWord/RetuenDistribution", userInfo, new AjaxCallBack<Response>() {

								@Override
								public void onSuccess(Response t) {
									// AQ_0031 opens ValidateActivity only when at least one
									// account came back; an empty array shows the not-found toast.
									// A JSON error is only logged, but the progress views below
									// are still hidden.
									if ("AQ_0031".equals(t.mobileHead.code)) {//判断是否接收数据
										try {
											String userInfoStr = JsonUtils.getJsonString(t.mobileBodyStr, "UserInfos");
											List<UserInfo> userInfos = infoJson(userInfoStr);
											if (userInfos.size() > 0) {//判断是否有绑定号码
												Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
												intent.putExtra("userInfos",(Serializable) userInfos);
												startActivity(intent);
											} else {
												Toast.makeText(getApplicationContext(), "用户编号不存在，请重新输入！", Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else if ("AQ_0032".equals(t.mobileHead.code)) {//判断是否接收数据
										// An empty body skips this branch without a toast, and
										// only the progress views are hidden.
										if (!TextUtils.isEmpty(t.mobileBodyStr)) {
											String userInfoStr;
											try {
												userInfoStr = JsonUtils.getJsonString(t.mobileBodyStr, "UserInfos");
												List<UserInfo> userInfos = infoJson(userInfoStr);
												if (userInfos!=null) {//判断是否有绑定号码
													// An empty server message is replaced by a fixed
													// busy text so the toast is never blank.
													String text = TextUtils.isEmpty(t.mobileHead.message)?"服务器繁忙，请稍候再试！":t.mobileHead.message;
													Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
													intent.putExtra("userInfos",(Serializable) userInfos);
													startActivity(intent);
												}else {
													Toast.makeText(getApplicationContext(), "用户编号不存在，请重新输入！", Toast.LENGTH_LONG).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
									}else if("AQ_004".equals(t.mobileHead.code)) {
										String text = TextUtils.isEmpty(t.mobileHead.message)?"服务器繁忙，请稍候再试！":t.mobileHead.message;
										Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG).show();
									}
									pbForget.setVisibility(View.INVISIBLE);
									tvForget.setVisibility(View.INVISIBLE);
									super.onSuccess(t);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									if (t!=null) {
										t.printStackTrace();
									}
									LogUtils.i(TAG, "errorNO="+errorNo);
									// HTTP 500 is checked first; SocketTimeoutException and
									// ConnectException are also IOExceptions, so every I/O failure
									// gets the network toast. Failures of other kinds leave the
									// progress views showing.
									if (errorNo == 500) {
										Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
										pbForget.setVisibility(View.INVISIBLE);
										tvForget.setVisibility(View.INVISIBLE);
									}else if (t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || t instanceof IOException) {
										Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
										pbForget.setVisibility(View.INVISIBLE);
										tvForget.setVisibility(View.INVISIBLE);
									}else if(t instanceof JsonParseException || t instanceof JSONException){
										Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
										pbForget.setVisibility(View.INVISIBLE);
										tvForget.setVisibility(View.INVISIBLE);
									}
								}
							}, true);

				}
			}
		});
		
//		点击验证码换一张
		trade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Draws a new image and reads its text right after, so the expected answer follows
				// the image.
				ivValidate.setImageBitmap(CodeUtil.getInstance().createBitmap());
				codeStr = CodeUtil.getInstance().getCode();
			}
		});
	}
	/**
	 * Expected captcha answer, always replaced together with the image shown in ivValidate.
	 */
	private String codeStr;//验证码
	//验证
	private boolean check() {
		boolean right = false;
		String Name = etUserName.getText().toString();
		String CodeStr =etCodeStr.getText().toString();
		if (Name == null || TextUtils.isEmpty(Name.trim())) {
			Toast.makeText(getApplicationContext(), "请输入用户编号", Toast.LENGTH_LONG).show();
			
		}else {
			if (CodeStr == null || TextUtils.isEmpty(CodeStr.trim())) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
			}else {
				// The comparison ignores case, so "ab3d" matches an image reading "AB3D". A wrong
				// entry shows a new captcha, so each guess is made against a fresh image.
				if (!CodeStr.toUpperCase().equals(codeStr.toUpperCase())) {
					Toast.makeText(getApplicationContext(), "验证码错误，请重新输入", Toast.LENGTH_LONG).show();
					ivValidate.setImageBitmap(CodeUtil.getInstance().createBitmap());
					codeStr = CodeUtil.getInstance().getCode();
				}else {
					right = true;//验证通过
				}
			}
		}
		return right;
	}
	//接口返回数据解析
	private List<UserInfo> infoJson(String userInfos) throws JSONException{

		// Each element must carry UserName, UserId, DistributionCode, CellPhone and
		// DistributionName. A missing key throws JSONException and drops the whole list, and "[]"
		// gives an empty list.
		JSONArray jsonArray = new JSONArray(userInfos);
		List<UserInfo> infoList = new ArrayList<UserInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			UserInfo info = new UserInfo();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			info.userName = jsonObject.getString("UserName");//用户名
			// Set on each pass to the same typed value, so after parsing it holds the user code,
			// whatever the array size.
			UserID = etUserName.getText().toString();//用户编号
			info.userId = jsonObject.getInt("UserId");//用户id
			info.distributionCode = jsonObject.getString("DistributionCode");//网点编号
			info.CellPhone = jsonObject.getString("CellPhone");//手机号码
			info.distributionName = jsonObject.getString("DistributionName");//网点名称
			infoList.add(info);
		}
		return infoList;
	}
}
