/*
 * The main screen after login. In onCreate it stores the screen size in the application object,
 * builds the layout and sizes the ad banner, wires the buttons, and starts several requests: ads,
 * basic data, client-id upload and message count. It also starts background services and sets up
 * push and analytics. The basic-data reply is parsed into the application's shared data object and
 * serialized to "provinces" and "basic_data" in the app files directory; "basic_data" is deleted
 * when this activity finishes. Button taps open other screens, and the back key opens an exit
 * dialog that ends the process.
 */
package com.melraren.runningfish.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.Province;
import com.melraren.runningfish.bean.Provinces;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.RequestBasicData;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.SortingCenterInfo;
import com.melraren.runningfish.bean.StationInfo;
import com.melraren.runningfish.bean.UploadClientId;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.service.PhotoUpLoadService;
import com.melraren.runningfish.service.RfCollectionCoordinateService;
import com.melraren.runningfish.utils.DensityUtil;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.MyVersionUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "HomeActivity";
	/**
	 * Badge on the message tab, shown only when reqMessage gets a count above zero. messageCountTv
	 * is looked up from the same view id.
	 */
	private TextView tv_message_count;
	/**
	 * Ad banner pager. Its height is set to one third of the screen width, both in onCreate and
	 * again when ads arrive.
	 */
	private ViewPager vpAdver;

	/**
	 * Holds one indicator dot per ad URL; getAdvertisement appends the dots.
	 */
	private LinearLayout pointContainer;
	private RelativeLayout btn_receive_activity;
	/**** 底部导航 ***/
	private View homeViewIv;
	private TextView homeTv;

	private View messageViewIv;
	private TextView messageTv;
	private TextView messageCountTv;

	private View settingViewIv;
	private TextView settingViewTv;
	private TextView tv_to_select;
	/* 退出对话框 */
	private AlertDialog alertDialog;
	private Window existWindow;
	/**
	 * Pick dialog for the sign_get button, created on the first tap and reused after that.
	 */
	private AlertDialog chooseModleDialog;
	private Window chooseModleWindow;

	/**
	 * Order matters here: findView must run before the banner params are read and before
	 * setListener uses btn_receive_activity and tv_to_select. initView reads app.user's fields, so
	 * app.user must already be set.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunningFishApplication app = (RunningFishApplication) getApplication();

		// Pixel size of the default display, stored on the application object so other screens can
		// read it.
		Display display = getWindowManager().getDefaultDisplay();
		app.screenWidth = display.getWidth();
		LogUtils.i(TAG, "app.screenWidth=" + app.screenWidth);
		app.screenHeight = display.getHeight();
		setContentView(R.layout.activity_home);
		this.findView();
		ViewGroup.LayoutParams lpVp = vpAdver.getLayoutParams();
		// The int cast truncates: a width of 1080 gives 360 px, and 1000 gives 333.
		lpVp.height = (int) (app.screenWidth / 3.0);
		vpAdver.setLayoutParams(lpVp);
		this.initView();
		this.setListener(); // 给所有控件添加点击事件

		// 获取广告
		getAdvertisement();

		// 请求基础数据 并且存储
		resetData();
		// Calling startService on a service that is already running only sends it another start
		// command.
		this.startService(new Intent(this, PhotoUpLoadService.class));

		this.uploadClientId();
		reqMessage(); // 消息提示

		// 注册个推服务器
		PushManager.getInstance().initialize(this.getApplicationContext());
		PushManager.getInstance().turnOnPush(this.getApplicationContext());

		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.forceUpdate(this);

		// Starts the coordinate collection service after all the requests above have been posted.
		Intent baiduIntent = new Intent(this, RfCollectionCoordinateService.class);
		startService(baiduIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// isFinishing is false for a configuration change, so the cached basic data survives a
		// rotation and is dropped only when the activity really ends. delete returns false without
		// error if the file is missing.
		if (isFinishing()) {
			File file = new File(getFilesDir(), "basic_data");
			file.delete();
		}
	}

	/**
	 * Every view here sends taps to onClick, which picks an action by view id.
	 */
	private void setListener() {
		this.findViewById(R.id.enter_station).setOnClickListener(this);
		this.findViewById(R.id.exit_station).setOnClickListener(this);
		this.findViewById(R.id.translate_station).setOnClickListener(this);
		this.findViewById(R.id.shake_send).setOnClickListener(this);
		this.findViewById(R.id.sign_get).setOnClickListener(this);
		this.findViewById(R.id.rl_order_phone).setOnClickListener(this);
		this.findViewById(R.id.home).setOnClickListener(this);
		this.findViewById(R.id.ll_myself).setOnClickListener(this);
		this.findViewById(R.id.message).setOnClickListener(this);
		this.findViewById(R.id.up_car).setOnClickListener(this);
		this.findViewById(R.id.down_car).setOnClickListener(this);
		this.findViewById(R.id.today_xiaomi).setOnClickListener(this);
		btn_receive_activity.setOnClickListener(this);
		tv_to_select.setOnClickListener(this);
	}

	/**
	 * Requests the ad URL list, then builds one full-width ImageView and one dot per URL. It
	 * installs a pager adapter that wraps around and starts moving to the next page every three
	 * seconds.
	 */
	private void getAdvertisement() {
		HttpUtils.getInstance().post("https://api.courier-app.example/api/Common/GetAdvertisingUrl",
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
						// Goes on only when the response, body, head and a non-empty head code are
						// all present; the code's value is not compared.
						if (response != null && response.mobileBodyStr != null && response.mobileHead != null
								&& !TextUtils.isEmpty(response.mobileHead.code)) {
							try {
								String urlsStr = JsonUtils.getJsonString(response.mobileBodyStr,
										"Urls");
								Gson gson = new GsonBuilder()
										.excludeFieldsWithoutExposeAnnotation().create();
								// Gson with Expose-only exclusion parses the "Urls" array into
								// plain strings.
								final List<String> advUrls = gson.fromJson(urlsStr,
										new TypeToken<ArrayList<String>>() {}.getType());

								final List<ImageView> advs = new ArrayList<ImageView>(
										advUrls.size());
								final List<ImageView> pointers = new ArrayList<ImageView>(
										advUrls.size());

								RunningFishApplication app = (RunningFishApplication) getApplication();

								ViewGroup.LayoutParams lpVp = vpAdver.getLayoutParams();
								lpVp.height = (int) (app.screenWidth / 3.0);
								vpAdver.setLayoutParams(lpVp) ;
								
								// One LayoutParams object shared by all ad images, with the same
								// height as the pager.
								ViewPager.LayoutParams lpFillWidth = new ViewPager.LayoutParams();
								lpFillWidth.gravity = Gravity.CENTER;
								lpFillWidth.height = (int) (app.screenWidth * 1 / 3.0);
								lpFillWidth.width = ViewGroup.LayoutParams.MATCH_PARENT;

								for (int i = 0; i < advUrls.size(); i++) {
									ImageView iv = new ImageView(HomeActivity.this);
									iv.setLayoutParams(lpFillWidth);
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									advs.add(iv);
								}

								// Dots wrap their content and are spaced 10 dp apart by a right
								// margin.
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.rightMargin = DensityUtil.dip2px(HomeActivity.this, 10);
								lp.gravity = Gravity.CENTER_VERTICAL;
								for (int i = 0; i < advUrls.size(); i++) {
									ImageView iv = new ImageView(HomeActivity.this);
									iv.setLayoutParams(lp);
									// The first dot starts highlighted to match the pager's first
									// position, 0.
									if (i != 0) {
										iv.setImageResource(R.drawable.adver_point_normal);
									} else {
										iv.setImageResource(R.drawable.adver_point_current);
									}
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									pointers.add(iv);
									pointContainer.addView(iv);
								}

								vpAdver.setAdapter(new PagerAdapter() {
									@Override
									public boolean isViewFromObject(View view, Object object) {
										return view == object;
									}

									@Override
									public int getCount() {
										// A very large count lets the user keep swiping forward.
										// An empty list gives zero pages, so the modulo below
										// never divides by zero.
										return advUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
									}

									@Override
									public View instantiateItem(ViewGroup container, int position) {
										// Maps the virtual position to an ad. With 3 ads, position
										// 7 gives index 7 % 3 = 1.
										int index = position % advUrls.size();
										ImageView iv = advs.get(index);
										// The pager keeps neighbouring pages attached. With 2 ads,
										// pages 0, 1 and 2 map to images 0, 1 and 0, so image 0
										// may still be in the container. Adding a view that
										// already has a parent throws, so a fresh ImageView is
										// built instead.
										if (iv.getParent() != null) { // 只有一两张广告时相邻页是同一张图，另建一个
											iv = new ImageView(HomeActivity.this);
											iv.setLayoutParams(lpFillWidth);
											iv.setScaleType(ImageView.ScaleType.FIT_XY);
										}
										container.addView(iv);
										// Loads the image for this URL into the view.
										FinalBitmap.create(getApplicationContext()).display(iv,
												advUrls.get(index));
										return iv;
									}

									@Override
									public void destroyItem(ViewGroup container, int position,
											Object object) {
										// Detaching the view lets instantiateItem reuse the cached
										// ImageView later.
										container.removeView((View) object);
									}
								});

								vpAdver.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageScrolled(int arg0, float arg1, int arg2) {
									}

									@Override
									public void onPageSelected(int index) {
										// Uses the same modulo as instantiateItem. With 4 ads,
										// page 9 highlights dot 1 and resets all the others.
										index = index % advUrls.size();
										for (int i = 0; i < pointers.size(); i++) {
											if (index == i) {
												pointers.get(i).setImageResource(
														R.drawable.adver_point_current);
											} else {
												pointers.get(i).setImageResource(
														R.drawable.adver_point_normal);
											}
										}
									}

									@Override
									public void onPageScrollStateChanged(int arg0) {

									}
								});

								// Handler() binds to the calling thread's looper, so the runnable
								// runs on the thread that ran this callback.
								final Handler handler = new Handler();

								// 每3秒自动翻到下一页广告
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										int currentItem = vpAdver.getCurrentItem();
										vpAdver.setCurrentItem(++currentItem);
										handler.postDelayed(this, 3000);
									}
								}, 3000);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo, String strMsg) {
						// On failure the error is only logged, and the banner stays empty.
						if (throwable != null)
							throwable.printStackTrace();
						LogUtils.i(TAG, "errorNo=" + errorNo);
					}
				}, true);
	}

	/**
	 * Shows distributionName as the title, and deptName and userName joined by a dash, e.g. "A"
	 * and "B" give "A-B".
	 */
	private void initView() {
		// 名称暂时显示成distributionName
		((TextView) findViewById(R.id.tv_company_name)).setText(((RunningFishApplication) getApplication()).user.distributionName);
		((TextView) findViewById(R.id.tv_delivery_man_info)).setText(((RunningFishApplication) getApplication()).user.deptName + "-" + ((RunningFishApplication) getApplication()).user.userName);
		// Fills the same view id that findView reads into messageCountTv.
		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
	}

	private void findView() {
		vpAdver = (ViewPager) this.findViewById(R.id.vp_adver);
		pointContainer = (LinearLayout) this.findViewById(R.id.ll_adver_point);
		homeViewIv = this.findViewById(R.id.iv_home);
		homeTv = (TextView) this.findViewById(R.id.tv_home);

		messageViewIv = this.findViewById(R.id.iv_message);
		messageTv = (TextView) this.findViewById(R.id.tv_message);
		messageCountTv = (TextView) this.findViewById(R.id.tv_message_count);

		settingViewIv = this.findViewById(R.id.iv_setting);
		settingViewTv = (TextView) this.findViewById(R.id.tv_setting);
		btn_receive_activity = (RelativeLayout) this.findViewById(R.id.btn_receive_activity);
		tv_to_select = (TextView) findViewById(R.id.tv_to_select);
	}

	/**
	 * Each case opens its screen. sign_get opens a choice dialog instead. R.id.home is registered
	 * but has no case here, so a tap on it does nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 查询单号
		case R.id.tv_to_select:
			intent = new Intent(this, QueryActivity.class);
			startActivity(intent);
			break;
		// 上车装货
		case R.id.up_car:
			intent = new Intent(this, UpCarActivity.class);
			startActivity(intent);
			break;
		// 下车卸货
		case R.id.down_car:
			intent = new Intent(this, DownCarActivity.class);
			startActivity(intent);
			break;
		// 待签收入柜-----派件交接
		case R.id.enter_station:
			intent = new Intent(this, IntoStationActivity.class);
			startActivity(intent);
			break;
		// 上门揽件-----
		case R.id.sign_get:
			showChooseModleDialog();
			break;
		// 出柜派件-----待签收出柜
		case R.id.exit_station:
			intent = new Intent(this, OutStationActivity.class);
			startActivity(intent);
			break;
		// 转派本柜-----转派本站
		case R.id.translate_station:
			intent = new Intent(this, TurnStationActivity.class);
			startActivity(intent);
			break;
		// 主动派件-----摇一摇派件
		case R.id.shake_send:
			intent = new Intent(this, ShakeDeliveryActivity.class);
			startActivity(intent);
			break;
		// 订单电话
		case R.id.rl_order_phone:
			intent = new Intent(this, OrderCallPhoneActivity.class);
			startActivity(intent);
			break;
		// 待签收入柜-----到件交接
		case R.id.btn_receive_activity:
			intent = new Intent(this, ReceiveActivity.class);
			startActivity(intent);
			break;
		// 今日小蜜
		case R.id.today_xiaomi:
			intent = new Intent(this, TodayXiaoMiActivity.class);
			startActivity(intent);
			break;
		// 我的消息
		case R.id.message:
			// Hides the badge before opening the message list; it is shown again only by
			// reqMessage, which this class calls only from onCreate.
			tv_message_count.setVisibility(View.GONE);
			intent = new Intent(this, MyMessageActivity.class);
			startActivity(intent);
			break;
		// 我的设置
		case R.id.ll_myself:
			intent = new Intent(this, MyselfActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if ("return LoginActivity".equals(bundle.getString("logout"))) {
				Intent i = new Intent();
				i.setClass(this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * 
	 * 描述: 获取消息接口
	 */
	private void reqMessage() {
		// Sends app.user to the message endpoint. When the head code is AI_011 it reads the
		// integer "count" from the body and shows the badge only for counts above zero. A failure
		// is ignored and the badge keeps its current visibility.
		SoftKeyWindowUtils.hideSoftKeyWindow(this);// 隐藏软键盘
		RunningFishApplication app = (RunningFishApplication) getApplication();
		String url = "https://api.courier-app.example/api/Other/Common/GetMyMessage";
		LogUtils.i("url", url);
		HttpUtils.getInstance().post(url, app.user, new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response t) {

				if ("AI_011".equals(t.mobileHead.code)) {
					try {
						JSONObject jo = new JSONObject(t.mobileBodyStr);
						int count = jo.getInt("count");
						if (count > 0) {
							tv_message_count.setVisibility(View.VISIBLE);
						} else {
							tv_message_count.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {

			}
		}, true);
	}

	private void resetData() {
		// Shows a progress dialog while the request is running. The success path closes it in
		// storeBasicData, and the server-message and failure paths close it directly.
		final ProgressDialog dialog = showProgressDialog();
		RequestBasicData q = new RequestBasicData();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		UserInfo userInfo = app.user;
		q.initUser(userInfo);
		// Sends the app version code along with the user fields.
		q.version = MyVersionUtils.getVersionCode(this);
		HttpUtils.getInstance().post("https://api.courier-app.example/api/Other/Common/GetBasicData", q,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
						// 查询成功
						if ("AI_002".equals(response.mobileHead.code)) {
							// Only bean fields marked with Expose are filled; other fields keep
							// their defaults.
							Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() ;
							try {
								RunningFishApplication app = (RunningFishApplication) getApplication();
								String payReasonStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "SignCashFirstStatusInfos");
								ArrayList<Reason> reasons = gson.fromJson(payReasonStr,
										new TypeToken<ArrayList<Reason>>() {
								}.getType());
								// Each reason list replaces the matching list on app.data, so
								// other screens see the new values right away.
								app.data.payReasons = reasons;
								String remainReasonStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "RemainFirstStatusInfos");
								ArrayList<Reason> remainFirstReasons = gson.fromJson(
										remainReasonStr, new TypeToken<ArrayList<Reason>>() {}
												.getType());
								app.data.remainReasons = remainFirstReasons;
								String refuseReasonStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "RefuseFirstStatusInfos");
								ArrayList<Reason> refuseReasons = gson.fromJson(refuseReasonStr,
										new TypeToken<ArrayList<Reason>>() {}.getType());
								app.data.refuseReasons = refuseReasons;

								String turnReasonStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "TurnReasonStatusInfos");
								ArrayList<Reason> turnReasons = gson.fromJson(turnReasonStr,
										new TypeToken<ArrayList<Reason>>() {}.getType());
								app.data.turnReasons = turnReasons;

								String usrInfosStr = JsonUtils.getJsonString(response.mobileBodyStr,
										"UserInfos");
								ArrayList<UserInfo> userInfos = gson.fromJson(usrInfosStr,
										new TypeToken<ArrayList<UserInfo>>() {}.getType());
								app.data.deliveryMen = userInfos;

								String stationInfoStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "StationInfos");
								ArrayList<StationInfo> station = gson
										.fromJson(stationInfoStr,
												new TypeToken<ArrayList<StationInfo>>() {}.getType());
								app.data.stationsInfos = station;
								
								String sortingCenterStr = JsonUtils.getJsonString(
										response.mobileBodyStr, "SortingCenterInfos");
								ArrayList<SortingCenterInfo> sortingCenterInfos = gson.fromJson(sortingCenterStr,
										new TypeToken<ArrayList<SortingCenterInfo>>() {}.getType());
								app.data.sortingCenterInfos = sortingCenterInfos;

								String provincesStr = JsonUtils.getJsonString(response.mobileBodyStr,
										"Provinces");
								ArrayList<Province> provinces = gson.fromJson(provincesStr,
										new TypeToken<ArrayList<Province>>() {}.getType());
								// Provinces are kept out of app.data and wrapped in their own
								// object, which goes to a separate file.
								Provinces provincesList = new Provinces();
								provincesList.provinces = provinces;
								// Provinces are written first. The dialog is closed and the
								// success toast shown only when basic_data has been written.
								storeProvinces(provincesList);
								storeBasicData(app.data, dialog);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}

						} else {
							closeDialog(dialog);
							Toast.makeText(getApplicationContext(), response.mobileHead.message,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo, String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
						// A network failure closes the dialog and shows a fixed failure toast.
						closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "更新数据失败！", Toast.LENGTH_LONG)
								.show();
					}
				}, true);
	}

	/**
	 * Java-serializes the provinces into "provinces" in the files directory, overwriting the old
	 * file. If Provinces is not Serializable the write throws an IOException, which is only
	 * printed.
	 */
	protected void storeProvinces(Provinces provinces) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(
					getFilesDir(), "provinces"))));
			oos.writeObject(provinces);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Serializes the shared data into "basic_data", the file onDestroy removes. The dialog is
	 * closed and the toast shown only after the stream was opened and closed without an exception.
	 */
	private void storeBasicData(RunningFishApplication.Data data, ProgressDialog dialog) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(
					getFilesDir(), "basic_data"))));
			oos.writeObject(data);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
					closeDialog(dialog);
					Toast.makeText(getApplicationContext(), "更新数据成功", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The dialog is shown before it is returned. Touching outside does not cancel it, but the back
	 * key still can.
	 */
	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Null and not-showing checks make extra calls harmless, e.g. after the user has already
	 * cancelled the dialog.
	 */
	private void closeDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and opens the exit dialog instead of finishing. Other keys
		// go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the first call the dialog is shown before its layout is set, because AlertDialog builds
	 * its own content when first shown and would replace a layout set earlier.
	 */
	private void showExitDialog() {
		if (alertDialog != null) {
			alertDialog.show();
		} else {
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			initExitWindow();
		}
	}

	/**
	 * OK closes the dialog and exits the app; cancel only closes the dialog.
	 */
	private void initExitWindow() {
		if (existWindow == null) {
			if (alertDialog != null) {
				Window window = alertDialog.getWindow();
				// 设置显示视图内容
				window.setContentView(R.layout.dialog_exit);
				TextView btn_ok = (TextView) window.findViewById(R.id.btn_ok);
				TextView btn_cancle = (TextView) window.findViewById(R.id.btn_cancle);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						doExit();
					}
				});
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Uses the same lazy show-then-fill pattern as showExitDialog.
	 */
	private void showChooseModleDialog() {
		if (chooseModleDialog != null) {
			chooseModleDialog.show();
		} else {
			chooseModleDialog = new AlertDialog.Builder(this).create();
			chooseModleDialog.setCanceledOnTouchOutside(true);
			chooseModleDialog.show();
			initChooseModleWindow();
		}
	}

	/**
	 * tv_one opens SignGetActivity and tv_more opens NewSignGetActivity; both close the dialog
	 * first.
	 */
	private void initChooseModleWindow() {
		if (chooseModleWindow == null) {
			if (chooseModleDialog != null) {
				Window window = chooseModleDialog.getWindow();
				// 设置显示视图内容
				window.setContentView(R.layout.dialog_choosemodle);
				TextView tv_one = (TextView) window.findViewById(R.id.tv_one);
				TextView tv_more = (TextView) window.findViewById(R.id.tv_more);
				tv_one.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chooseModleDialog.dismiss();
						gotoSignGetActivity();
					}
				});
				tv_more.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chooseModleDialog.dismiss();
						gotoNewSignGetActivity();
					}
				});
			}
		}
	}

	private void gotoSignGetActivity() {
		Intent intent = new Intent(HomeActivity.this, SignGetActivity.class);
		startActivity(intent);
	}

	private void gotoNewSignGetActivity() {
		Intent intent = new Intent(HomeActivity.this, NewSignGetActivity.class);
		startActivity(intent);
	}

	protected void doExit() {
		// Brings up the home screen, then kills this process. No lifecycle callbacks run after
		// that, so onDestroy does not delete basic_data on this path.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Sends the push client id saved under "cid" in the "rfd" preferences, or null if none is
	 * saved, along with the user fields. Success codes trigger nothing; failures show a toast
	 * picked by the kind of error.
	 */
	private void uploadClientId() {
		SoftKeyWindowUtils.hideSoftKeyWindow(this);// 隐藏软键盘
		RunningFishApplication app = (RunningFishApplication) getApplication();
		String cid = SPUtils.getStringPreference(this, "rfd", "cid", null);
		UploadClientId uci = new UploadClientId();
		uci.initUser(app.user);
		uci.rfclientid = cid;
		// 服务器地址
		String uri = "https://api.courier-app.example/api/Other/Common/UpdateClientId";
		LogUtils.i("url", uri);
		// 客户端网络请求框架
		HttpUtils.getInstance().post(uri, uci, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response response) {
				GsonBuilder builder = new GsonBuilder();
				builder.excludeFieldsWithoutExposeAnnotation().create();
				if ("AI_007".equals(response.mobileHead.code)) {

				} else if ("AI_006".equals(response.mobileHead.code)) {

				}
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				if (throwable != null)
					throwable.printStackTrace();
				LogUtils.i(TAG, "errorNO=" + errorNo);
				// 500 is checked first, so a 500 that also carries an IOException shows the system
				// message.
				if (errorNo == 500) {// 服务器错误
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				} else if (throwable != null && (throwable.getClass() == SocketTimeoutException.class
						|| throwable.getClass() == ConnectException.class
						|| throwable instanceof IOException)) {// 连接错误
					Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
				} else if (throwable instanceof JsonParseException
						|| throwable instanceof JSONException) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}
				
			}
		}, true);
	}
}
