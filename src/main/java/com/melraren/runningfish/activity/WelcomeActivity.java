/*
 * Starts DialWindowService, then decides after a 500 ms pause on a worker thread whether to log in
 * automatically, using the user held by RunningFishApplication. The main-thread handler gets that
 * decision under the Bundle key "welcome": false opens LoginActivity, and true reads the user
 * serialized in the "user" file and posts its credentials to the login endpoint. A success reply
 * carrying usable user info replaces the application's user, saves it again with autoLogin set and
 * opens HomeActivity. Any other reply or a network failure shows a toast and falls back to
 * LoginActivity. getSavedUser fills the userInfo field that login reads next, so it must run
 * first.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.Distribution;
import com.melraren.runningfish.bean.Distributions;
import com.melraren.runningfish.bean.RequestLogin;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UploadClientId;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.utils.EncryptUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class WelcomeActivity extends BaseActivity {

	private UserInfo userInfo;
	private Distributions distributions;
	private Distribution currentDistribution;

	/**
	 * The Handler is built during field initialisation on the main thread, so handleMessage runs
	 * there and may start activities; the worker thread in onCreate only posts a message to it.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			boolean autoLogin = msg.getData().getBoolean("welcome");
			if(autoLogin){
				//用户信息有效且允许自动登录时，自动登陆
				login();
			}else if(!autoLogin){
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);//直接进入登陆页面
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);//直接进入登陆页面
				startActivity(intent);
				finish();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// 启动Service
		Intent intent = new Intent(this, DialWindowService.class);
		startService(intent);

		new Thread(new Runnable() {// 设置用户信息的加载

					@Override
					public void run() {

						try {
							// An interrupt only cuts the 500 ms wait short; the check below still
							// runs.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						boolean autoLogin = checkUserInfo();
						
						// 通知handler刷新
						Bundle mBundle = new Bundle();
						mBundle.putBoolean("welcome", autoLogin);
						Message m = new Message();
						m.setData(mBundle);
						mhandler.sendMessage(m);
					}
				}).start();

	}

	/**
	 * 判断用户的信息是否存入内存中
	 */
	private boolean checkUserInfo() {
		RunningFishApplication app = (RunningFishApplication) getApplication();
		// Any missing piece disables auto login; for example userId 12 with deptId 0 returns false
		// and leads to the login page.
		if (app.user == null || app.user.userId == 0	|| app.user.deptId == 0||app.user==null||!app.user.autoLogin) {
			return false;
		}

		return true;
	}

	private void login() {

		// Besides returning a flag, this sets the userInfo field from the file, and the lines
		// below read that field.
		boolean flag = checkUserNameAndPassWord();
		if (flag) {
			RequestLogin ql = new RequestLogin();
			final String user = userInfo.userNameForm;
			ql.userName = user;
			final String password = userInfo.password;
			// The saved password is stored as it was entered; only the request carries its MD5.
			ql.password = EncryptUtils.md5(password);
			ql.distributionCode = userInfo.distributionCode;
			//往应用程序发送请求
			HttpUtils.getInstance().post("https://api.example/api/pms/Login/LoginForDistribution",ql, new AjaxCallBack<Response>() {

				@Override
				public void onSuccess(Response response) {
					Gson gson;
					GsonBuilder gb=new GsonBuilder();
					// Only fields marked with @Expose are read from the reply body.
					gson=gb.excludeFieldsWithoutExposeAnnotation().create();
					if ("AC_004".equals(response.mobileHead.code)) {
						// uploadClientId runs even when onLoginSuccess fell back to the login
						// page, and it sends whatever app.user holds at that moment.
						onLoginSuccess(ql,response,gson,user,password);
						WelcomeActivity.this.uploadClientId();
					} else {
						Toast.makeText(getApplicationContext(), response.mobileHead.message+"",
								Toast.LENGTH_LONG).show();
						//进入登录页面
						Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
				@Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(getApplicationContext(), "登录失败，请检查网络", Toast.LENGTH_LONG).show();
					//进入登录页面
					Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, true);
		}
	}
	/**
	 * 判断用户名和密码是否存入内存中
	 */
	private boolean checkUserNameAndPassWord() {
		UserInfo user = getSavedUser();
		if (user != null) {
			return true;
		}
		return false;
	}
	/**
	 * 当登录成功时的操作
	 */
	private void onLoginSuccess(RequestLogin ql,
			Response response, Gson gson, String user,
			String password) {
		// The reply is accepted only if the "UserInfo" object in the body gives a nonzero userId
		// and deptId and a non-empty distributionCode; anything else reaches the toast at the end.
		if (!TextUtils.isEmpty(response.mobileBodyStr)) {
			try {
				String userInfoStr;
				userInfoStr = JsonUtils.getJsonString(response.mobileBodyStr,
						"UserInfo");
				UserInfo userInfo = gson.fromJson(userInfoStr, new TypeToken<UserInfo>() {}.getType());

				if (userInfo != null
						&& userInfo.userId != 0
						&& userInfo.deptId != 0
						&& !TextUtils.isEmpty(userInfo.distributionCode)) {
					RunningFishApplication application = (RunningFishApplication) this
							.getApplication();
					application.user = userInfo;
					// The reply carries no form user name, so the one that was sent is copied
					// over; application.user and userInfo are the same object here, so saveUser
					// writes it too.
					application.user.userNameForm = user;
					userInfo.password = password;
					userInfo.autoLogin = true;
					saveUser(userInfo);
					
					Intent intent = new Intent(this, HomeActivity.class);// 跳转到首页面
					startActivity(intent);
					finish();
					return;
				}
			} catch (JsonParseException e) {

				// Parse errors are only logged, and control falls through to the failure toast.
				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		// 应答里没有可用的用户信息：进入登录页面
		Toast.makeText(getApplicationContext(), "登录失败，请重新登录", Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	/**
	 * 保存身份信息
	 * 
	 * @param userInfo
	 */
	private void saveUser(UserInfo userInfo) {
		// Each call overwrites the "user" file. A write error is only logged, and the in-memory
		// user is still replaced below.
		ObjectOutputStream out = null;
		try {
			File file = new File(getFilesDir(), "user");
			out = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			out.writeObject(userInfo);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RunningFishApplication application = (RunningFishApplication) getApplication();
		application.user = userInfo;

	}

	/**
	 * 获取用户名和密码
	 */
	private UserInfo getSavedUser() {
		// On any read error, such as no file on the first run, the userInfo field keeps its
		// earlier value, and that value is what gets returned.
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(new File(getFilesDir(), "user"))));
			userInfo = (UserInfo) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (userInfo != null) {
			return userInfo;
		}
		return null;

	}

	/**
	 * 更新ClientId
	 */
	private void uploadClientId() {
		String cid;
		SoftKeyWindowUtils.hideSoftKeyWindow(this);
		RunningFishApplication app = (RunningFishApplication) getApplication();
		// The client id comes from the "rfd" preferences under "cid" and is null if it was never
		// stored.
		cid = SPUtils.getStringPreference(this, "rfd",
				"cid", null);
		UploadClientId uci = new UploadClientId();
		uci.initUser(app.user);
		uci.rfclientid = cid;
		LogUtils.i("url", "https://api.example/api/Other/Common/UpdateClientId");
		HttpUtils.getInstance().post("https://api.example/api/Other/Common/UpdateClientId",
				uci, new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}
				}, true);
	}

}
