/*
 * Shows the user's live position on a map and, when the phone is shaken or the title is tapped,
 * fetches up to ten nearby waybills and draws each one as a numbered marker and as a page in a
 * bottom ViewPager. Location callbacks fill latitude and longitude as strings, and points are
 * requested only once both are non-empty. Markers, pages and pointList share one index: selecting
 * a page or tapping a marker calls changeIcon with that index, which turns the marker blue and
 * records deliverCode for the sign-in buttons. Sign-in screens are started for a result, and
 * result codes 103 to 105 drop the current point and rebuild the map and pager through
 * setCustomPoints.
 */
package com.melraren.runningfish.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.PoiPagerAdapter;
import com.melraren.runningfish.bean.PointInfo;
import com.melraren.runningfish.bean.RequestPoints;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeDeliveryActivity extends BaseActivity implements
		OnClickListener {
	private Button btn_switch;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BaiduMap mBaiduMap;
	private MapView mMapView;
	private TextView tv_title;
	private TextView btn_right;

	private ViewPager vp_deliver_goods;
	private TextView tv_complete;// 收货签到
	private TextView tv_refused;// 拒绝签到
	private TextView tv_delay;// 延迟签到
	public static final String TAG = "ShakeDeliveryActivity";
	private AlertDialog _dialog;

	/**
	 * Waybill code of the selected point, handed to SignGetActivity; it stays null until a fetch
	 * has produced at least one point, then follows changeIcon.
	 */
	private String deliverCode;// 运单号
	private Marker marker;
	/**
	 * Markers in the same order as pointList, rebuilt by setCustomPoints so that index i always
	 * pairs with pointList.get(i).
	 */
	List<Marker> mMarkerList;

	/**
	 * Points from the last successful fetch, with zero-coordinate entries filtered out; shrunk by
	 * onActivityResult when a sign-in finishes.
	 */
	private List<PointInfo> pointList;
	private PointInfo piInfo;
	private MyBroadcastRecerver receiver;
	// 设置传感器的动画检测精度
	private static final int UPTATE_INTERVAL_TIME = 200;
	// 运动阀值，可以根据需要修改
	private static final int SPEED_SHRESHOLD = 1800;
	// 上次更新的时间
	private long lastUpdateTime = -1;
	// 上次x,y,z坐标
	private float lastX, lastY, lastZ;
	// 传感器管理对象
	private SensorManager sm;
	// 加速传感器对象
	private Sensor sensor;
	// 震动服务
	private Vibrator mVibrator;
	/**
	 * Holds at most one marker, the one currently shown blue, so the next changeIcon can turn it
	 * back to red.
	 */
	private List<Marker> markerList;
	/**
	 * Index of the marker now shown blue, used to pick the red icon that restores it.
	 */
	private int oldposition;

	/**
	 * Decimal-string form of the last fix, sent as-is in the points request; null until the first
	 * location callback.
	 */
	private String latitude;
	private String longitude;
	private String locInfo;

	BitmapDescriptor mCurrentMarker = null;

	BitmapDescriptor redIcon1 = BitmapDescriptorFactory
			.fromResource(R.drawable.r1);
	BitmapDescriptor redIcon2 = BitmapDescriptorFactory
			.fromResource(R.drawable.r2);
	BitmapDescriptor redIcon3 = BitmapDescriptorFactory
			.fromResource(R.drawable.r3);
	BitmapDescriptor redIcon4 = BitmapDescriptorFactory
			.fromResource(R.drawable.r4);
	BitmapDescriptor redIcon5 = BitmapDescriptorFactory
			.fromResource(R.drawable.r5);
	BitmapDescriptor redIcon6 = BitmapDescriptorFactory
			.fromResource(R.drawable.r6);
	BitmapDescriptor redIcon7 = BitmapDescriptorFactory
			.fromResource(R.drawable.r7);
	BitmapDescriptor redIcon8 = BitmapDescriptorFactory
			.fromResource(R.drawable.r8);
	BitmapDescriptor redIcon9 = BitmapDescriptorFactory
			.fromResource(R.drawable.r9);
	BitmapDescriptor redIcon10 = BitmapDescriptorFactory
			.fromResource(R.drawable.r10);
	/**
	 * Unselected icons by list position: point i is drawn with red[i], so the ten entries match
	 * the ten points requested.
	 */
	private BitmapDescriptor[] red = { redIcon1, redIcon2, redIcon3, redIcon4,
			redIcon5, redIcon6, redIcon7, redIcon8, redIcon9, redIcon10 };
	BitmapDescriptor blueIcon1 = BitmapDescriptorFactory
			.fromResource(R.drawable.b1);
	BitmapDescriptor blueIcon2 = BitmapDescriptorFactory
			.fromResource(R.drawable.b2);
	BitmapDescriptor blueIcon3 = BitmapDescriptorFactory
			.fromResource(R.drawable.b3);
	BitmapDescriptor blueIcon4 = BitmapDescriptorFactory
			.fromResource(R.drawable.b4);
	BitmapDescriptor blueIcon5 = BitmapDescriptorFactory
			.fromResource(R.drawable.b5);
	BitmapDescriptor blueIcon6 = BitmapDescriptorFactory
			.fromResource(R.drawable.b6);
	BitmapDescriptor blueIcon7 = BitmapDescriptorFactory
			.fromResource(R.drawable.b7);
	BitmapDescriptor blueIcon8 = BitmapDescriptorFactory
			.fromResource(R.drawable.b8);
	BitmapDescriptor blueIcon9 = BitmapDescriptorFactory
			.fromResource(R.drawable.b9);
	BitmapDescriptor blueIcon10 = BitmapDescriptorFactory
			.fromResource(R.drawable.b10);
	/**
	 * Selected icons, indexed the same way as red.
	 */
	private BitmapDescriptor[] blue = { blueIcon1, blueIcon2, blueIcon3,
			blueIcon4, blueIcon5, blueIcon6, blueIcon7, blueIcon8, blueIcon9,
			blueIcon10 };
// 定位相关
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";// 百度地图 bd09ll,bd09,gcj02 国测局
	/**
	 * Lets only the first fix move the camera, so later fixes every second do not pull the view
	 * back while the user pans.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	private GeofenceClient mGeofenceClient;


	/**
	 * Index of the page now shown, used by onActivityResult to decide which point to remove.
	 */
	private int curPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListener and bLocation, since both use the views it looks
		// up; getSensor starts shake detection here and onResume registers the listener again.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_delivery);

		initTitle(getResources().getString(R.string.str_shake_delivery));

		initView();

		initListener();

		getSensor();

		// 初始定位模式为普通
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		btn_switch.setText("普通");
		
		// 生成自定义图标
		if (mCurrentMarker == null) {
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_geo);
		}
		
		// Starts periodic location; shakes and title taps do nothing until the first fix has
		// filled latitude and longitude.
		bLocation();
	}

	/**
	 * RECEIVER_NOT_EXPORTED keeps other apps from delivering these complete, refuse and delay
	 * actions to the receiver.
	 */
	private void registBroadcastReceiver() {
		receiver = new MyBroadcastRecerver();
		IntentFilter intentFilter = new IntentFilter(
				"com.running.fish.delay");
		intentFilter.addAction("com.running.fish.complete");
		intentFilter.addAction("com.running.fish.refuse");
		intentFilter.addAction("com.running.fish.delay");
		registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * The null check covers the case where registBroadcastReceiver has not run, so no receiver
	 * object exists.
	 */
	private void unregistBroadcastReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 签到状态广播接收者，目前不做处理
	 */
	private class MyBroadcastRecerver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
		}

	}

	private void initListener() {

		// 切换定位模式
		btn_switch.setOnClickListener(this);
		// 重新更新订单
		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// reqDots sends these coordinates, so a tap before the first fix is ignored.
				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					reqDots();
				}
			}
		});
		// 跳转到附近
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both strings are set together in the location callback, so checking for null is
				// enough to know a fix exists.
				if (latitude!=null&&longitude!=null) {
					Intent intent = new Intent(ShakeDeliveryActivity.this,NearOrders.class);
					intent.putExtra("lat", latitude);
					intent.putExtra("lng", longitude);
					startActivity(intent);
				}else{
					Toast.makeText(ShakeDeliveryActivity.this, "没有详情", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		// 初始化viewpager
		vp_deliver_goods = (ViewPager) findViewById(R.id.vp_deliver_goods);
		// 显示地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 切换模式
		btn_switch = (Button) findViewById(R.id.btn_switch);
		// 更新这个订单
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (TextView) findViewById(R.id.btn_right);

		// 收货签到
		tv_complete = (TextView) findViewById(R.id.tv_complete);

		// 延时签到
		tv_delay = (TextView) findViewById(R.id.tv_delay);

		// 拒绝签到
		tv_refused = (TextView) findViewById(R.id.tv_refused);
	}

	// 加速传感器
	private void getSensor() {
		// 获取传感器管理对象
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 获取震动服务
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 获取传感器类型为加速传感器
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// 注册传感器监听器
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	// 传感器监听器
	private SensorEventListener listener = new SensorEventListener() {
		// Samples arriving less than 200 ms after the last accepted one are dropped; the first
		// sample always passes because lastUpdateTime starts at -1, and its speed is tiny because
		// the interval is huge.
		@Override
		public void onSensorChanged(SensorEvent event) {

			// 获取当前的时间
			long currentUpdateTime = System.currentTimeMillis();

			// 获取时间差
			long timeInterval = currentUpdateTime - lastUpdateTime;

			// 判断是否达到了检测时间间隔
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;

			// 把当前时间赋给上次更新时间
			lastUpdateTime = currentUpdateTime;

			// Acceleration along the x, y and z axes in m/s².
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// 获得x,y,z加速度值
			float dx = x - lastX;
			float dy = y - lastY;
			float dz = z - lastZ;
			// 把当前坐标值赋给上次坐标值,便于下次比较
			lastX = x;
			lastY = y;
			lastZ = z;
			// 将三个轴的加速度值相加
			double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / timeInterval * 10000;

			// 判断加速度是否达到阈值
			if (speed >= SPEED_SHRESHOLD) {
				// 摇动手机
				// 激活手机震动
				mVibrator.vibrate(500);
				// The phone vibrates on every detected shake, but the request is sent only when a
				// location is known.
				if(!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)){
					reqDots();
				}
			}

		
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onDestroy() {
		// Releases location updates, the map, the sensor listener and the bitmaps; mMapView is
		// null afterwards, so nothing may touch the map after this.
		super.onDestroy();
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
		sm.unregisterListener(listener);

		// Recycles all 21 descriptors: the location icon plus ten red and ten blue marker icons.
		mCurrentMarker.recycle();
		for (int i = 0; i < red.length; i++) {
			red[i].recycle();
		}
		for (int i = 0; i < blue.length; i++) {
			blue[i].recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has to be told about resume and pause along with the activity.
		mMapView.onResume();
		// 加速传感器
		sm.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here stops shake detection and vibration while the screen is not in front.
		mMapView.onPause();
		// 退出
		sm.unregisterListener(listener);
	}

	/**
	 * 完成签到
	 * 
	 * @param view
	 */
	public void completeSign(View view) {

		// Starts the sign-in screen with type "complete" for the selected waybill;
		// onActivityResult switches on the result code, not on request code 100.
		Intent intent = new Intent(ShakeDeliveryActivity.this,
				SignGetActivity.class);
		/**
		 * 状态类型 完成 拒绝 延
		 */
		intent.putExtra("type", "complete");
		intent.putExtra("deliverCode", deliverCode);
		startActivityForResult(intent, 100);

	}

	
	
	/**
	 * 拒绝签到
	 * 
	 * @param view
	 */
	public void refuseSign(View view) {

		// Same flow as completeSign with type "refuse" and request code 101.
		Intent intent = new Intent(ShakeDeliveryActivity.this,
				SignGetActivity.class);
		/**
		 * 状态类型 完成 拒绝 延
		 */
		intent.putExtra("type", "refuse");
		intent.putExtra("deliverCode", deliverCode);
		startActivityForResult(intent, 101);

	}

	/**
	 * 延时签到
	 * 
	 * @param view
	 */
	public void delaySign(View view) {

		// Same flow as completeSign with type "delay" and request code 102.
		Intent intent = new Intent(ShakeDeliveryActivity.this,
				SignGetActivity.class);
		/**
		 * 状态类型 完成 拒绝 延
		 */
		intent.putExtra("type", "delay");
		intent.putExtra("deliverCode", deliverCode);
		startActivityForResult(intent, 102);

	}

	// 显示我的位置
	private void bLocation() {
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(this);
		// Asks for a high-accuracy fix in bd09ll coordinates every 1000 ms with address lookup;
		// each fix arrives in MyLocationListener.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 高精度
		option.setCoorType(tempcoor);
		int span = 1000;
		option.setScanSpan(span);// 定位请求间隔
		option.setIsNeedAddress(true);// 查询位置信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 接受地图回调过来的信息
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
			    // Stored as strings because that is the form the points request carries.
			    latitude = String.valueOf(location.getLatitude());
			    longitude = String.valueOf(location.getLongitude());
			}

			setMyMarker(location);

		}
	}

	/**
	 * 设置自己的位置
	 * 
	 * @param location
	 */
	private void setMyMarker(BDLocation location) {
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(0).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		// The first fix centres the map and applies the current display mode; later fixes only
		// move the location dot.
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng ll = new LatLng(location.getLatitude(), location
					.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);// 定位到当前的视图
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
		}
	}

	@Override
	public void onClick(View v) {
		// Cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL, setting the button label to
		// the mode just chosen and pushing the new configuration to the map.
		switch (mCurrentMode) {
		case NORMAL:
			btn_switch.setText("跟随");
			mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					mCurrentMode, true, null));
			break;
		case FOLLOWING:
			btn_switch.setText("罗盘");
			mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					mCurrentMode, true, null));
			break;
		case COMPASS:
			btn_switch.setText("普通");
			mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					mCurrentMode, true, null));
			break;

		}
	}

	/**
	 * 显示摇动之后获取到的运单信息
	 */
	protected void reqDots() {
		// The dialog is closed in both onSuccess and onFailure, so it never outlives the request.
		final ProgressDialog dialog = showProgressDialog();

		// 创造request
		RequestPoints rq = new RequestPoints();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		rq.initUser(app.user);
		
		rq.latitude = latitude;
		rq.longitude = longitude;
		// Asks for result rows 1 to 10, which keeps the count within the ten red and blue icons.
		rq.getstartindex = 1;
		rq.getendindex = 10;

		HttpUtils.getInstance().post(
				"https://api.example/api/dms/shake/getnearbywaitbackstationdata", rq,
				new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response t) {
						// 成功时将运单信息显示到地图和ViewPager上
						closeDialog(dialog);
						if (t != null && t.mobileHead != null
								&& t.mobileHead.code != null) {
							// Only this code is treated as success; any other code shows the
							// no-orders message and leaves the current points on screen.
							if ("AK_001".equals(t.mobileHead.code)) {
								try {
									JSONObject jo = new JSONObject(
											t.mobileBodyStr);
									String result = jo.toString();
									Log.i("result", result);
									JSONArray jsonArray = jo
											.getJSONArray("Details");
									if (jsonArray != null) {
										// Each successful parse replaces pointList, so points from
										// an earlier shake are dropped.
										pointList = new ArrayList<>();
										for (int i = 0; i < jsonArray.length(); i++) {
											PointInfo pointInfo = new PointInfo();
											JSONObject obj = jsonArray.getJSONObject(i);
											pointInfo.deliverCode = obj.getString("DeliverCode");
											pointInfo.merchantName = obj.getString("MerchantName");
											pointInfo.goodsNum = obj.getInt("GoodsNum");
											pointInfo.waybillType = obj.getString("WaybillType");
											pointInfo.receiveBy = obj.getString("ReceiveBy");
											pointInfo.receiveAddress = obj.getString("ReceiveAddress");
											// Coordinates go through getDouble and back to text,
											// so a server value of 0 becomes "0.0" and the row is
											// skipped below.
											String lat =obj.getDouble("Latitude")+"";
											String lng =obj.getDouble("Longitude")+"";
											pointInfo.latitude = lat;
											pointInfo.longitude = lng;
											pointInfo.distance = obj.getDouble("Distance");
											// Provisional index; setCustomPoints renumbers after
											// filtering so sortnum equals the position in
											// pointList.
											pointInfo.sortnum = i;
											if (!lat.trim().equals("0.0")&&!lng.trim().equals("0.0")) {
												pointList.add(pointInfo);
											}
										}
										// Runs even when every row was filtered out;
										// setCustomPoints then clears the map and hides the pager.
										setCustomPoints();
									}
								} catch (JSONException e) {
									// A malformed body is only logged; the progress dialog is
									// already closed.
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.no_orders, Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						closeDialog(dialog);
						if (t != null) {
							t.printStackTrace();
						}
						LogUtils.i(TAG, "errorNO=" + errorNo);
						// HTTP 500 and JSON parse failures show a system-error toast, and any
						// IOException (which includes timeouts and refused connections) shows a
						// network-error toast; other failures show nothing.
						if (errorNo == 500) {
							Toast.makeText(getApplicationContext(), "系统错误请稍后重试",
									Toast.LENGTH_LONG).show();
						} else if (t instanceof SocketTimeoutException
								|| t instanceof ConnectException ||t instanceof IOException) {
							Toast.makeText(getApplicationContext(), "网络错误，请检查网络！",
									Toast.LENGTH_LONG).show();
						} else if (t instanceof JsonParseException
								|| t instanceof JSONException) {
							Toast.makeText(getApplicationContext(), "系统错误请稍后重试",
									Toast.LENGTH_LONG).show();
						}
					}

				}, true);
	}

	/*
	 * 显示自定义的所有的节点 信息
	 */
	protected void setCustomPoints() {
		// Rebuilds every overlay from pointList: old markers are cleared, one red marker per point
		// is added in list order, and each marker carries its PointInfo in a Bundle so the click
		// handler can recover its index.
		if (pointList != null && pointList.size() > 0) {
			mBaiduMap.clear();
			markerList = new ArrayList<Marker>();
			mMarkerList = new ArrayList<Marker>();
			for (int i = 0; i < pointList.size(); i++) {
				// Renumbering after removals in onActivityResult keeps sortnum equal to the list
				// index that changeIcon and the pager use.
				pointList.get(i).sortnum = i;

				double lat = Double
						.valueOf(pointList.get(i).latitude);
				double lng = Double.valueOf(pointList.get(i).longitude);
				LatLng ll = new LatLng(lat, lng);
				OverlayOptions oo = new MarkerOptions().position(ll).icon(
						red[i]);
				marker = (Marker) (mBaiduMap.addOverlay(oo));
				mMarkerList.add(marker);

				Bundle bundle = new Bundle();
				bundle.putSerializable("piInfo", pointList.get(i));
				marker.setExtraInfo(bundle);

			}

			// vp设置适配器
			setVp(pointList);
			
			// 地图状态更新（缩放级别）
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
			// Fixed zoom level 13 after each rebuild; the camera centre is left where it is.
			mBaiduMap.setMapStatus(msu);

			// After a rebuild the selection resets to the first point and its waybill code.
			deliverCode = pointList.get(0).deliverCode;
			curPosition = 0;

		} else {
			// 没有节点了：清掉地图上的标记和卡片
			mBaiduMap.clear();
			vp_deliver_goods.setVisibility(View.GONE);
		}
		// Installed in both branches, so marker taps are handled from the first fetch onward.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The PointInfo read back from the marker gives sortnum, the shared index into
				// pointList, mMarkerList and the pager.
				piInfo = (PointInfo) marker.getExtraInfo()
						.get("piInfo");
				changeIcon(piInfo.sortnum);

				Button button = new Button(getApplication());
				button.setText(piInfo.receiveBy);
				InfoWindow infoWindow;

				// Shows the receiver's name in a button 40 pixels above the marker; tapping that
				// button hides the window.
				infoWindow = new InfoWindow(button, marker.getPosition(),
						-40);

				// 显示infoWindow
				mBaiduMap.showInfoWindow(infoWindow);

				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();

					}
				});

				// 显示某位置

				vp_deliver_goods.setCurrentItem(piInfo.sortnum, true);

				// Returning true marks the tap as handled by this listener.
				return true;

			}
		});

	}

	/**
	 * 设置 viewpager
	 * 
	 * @param items
	 */
	private void setVp(List<PointInfo> items) {
		// A new adapter is built on each rebuild, so the pages always match the current pointList,
		// starting from page 0.
		if (items.size() > 0) {

			PoiPagerAdapter adAdapter = new PoiPagerAdapter(
					ShakeDeliveryActivity.this, items);
			vp_deliver_goods.setVisibility(View.VISIBLE);
			vp_deliver_goods.setAdapter(adAdapter);
			vp_deliver_goods.setPageTransformer(true,
					new ZoomOutPageTransformer());

			OnMyPagerChangeListener myPagerChangeListener = new OnMyPagerChangeListener();
			/**
			 * 分页改变的监听
			 */
			vp_deliver_goods.setOnPageChangeListener(myPagerChangeListener);
			vp_deliver_goods.setCurrentItem(0);

		}
	}

	/**
	 * 改变marker的图标
	 * 
	 * @param position
	 */
	public void changeIcon(int position) {

		// Restores the previous blue marker to red[oldposition], then shows the chosen one blue
		// and on top: if point 2 was blue and 5 is chosen, marker 2 gets red[2], marker 5 gets
		// blue[5] and z-index 5, and oldposition becomes 5.
		piInfo = pointList.get(position);
		Marker marker = mMarkerList.get(position);

		// markerList is recreated empty by setCustomPoints, so the first selection after a fetch
		// takes the else branch and has nothing to restore.
		if (markerList.size() != 0) {
			for (int i = 0; i < markerList.size(); i++) {
				markerList.get(i).setIcon(
						red[oldposition]);
			}
			markerList.clear();
			marker.setToTop();
			marker.setZIndex(position);
			marker.setIcon(blue[piInfo.sortnum]);
			oldposition = piInfo.sortnum;
			markerList.add(marker);
		} else {
			marker.setToTop();
			marker.setIcon(blue[piInfo.sortnum]);
			markerList.add(marker);
			oldposition = piInfo.sortnum;
		}

		// Sign-in buttons act on whichever point was selected last.
		deliverCode = piInfo.deliverCode;
	}

	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		@SuppressLint("NewApi")
		public void transformPage(View view, float position) {
			// position is the page's offset from the centre: 0 is centred, and -1 or 1 is one page
			// to the left or right.
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			Log.e("TAG", view + " , " + position);
			// Pages more than one width away are hidden by setting alpha to 0.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Scale shrinks to at least 0.85: at position 0.1 it is 0.9, and alpha is 0.5 +
				// (0.9 - 0.85) / 0.15 * 0.5 ≈ 0.67, while at position 0.5 and beyond the scale
				// stays at 0.85 with alpha 0.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// Shifts the shrunk page toward the centre to close the gap its smaller width
					// leaves beside the next page.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}

	}

	class OnMyPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the highlighted marker, deliverCode and curPosition in step with the card now
			// in view.
			changeIcon(pos);
			
			curPosition = pos;

		}

	}

	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(
				ShakeDeliveryActivity.this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		// Touches outside the dialog do not close it, so it stays until the request callback
		// closes it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void closeDialog(ProgressDialog dialog) {
		// Dismissing only a dialog that is still showing makes repeated calls harmless.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}
	}
	
	/**
	 * One AlertDialog is reused across calls, with its window content replaced by a fresh layout
	 * each time; only type "tel" fills in the tip, button text and number, while other types show
	 * the layout's default texts.
	 */
	public void showDialogByType(final String type, String s) {
		View layout = View.inflate(ShakeDeliveryActivity.this,
				R.layout.dialog_tel, null);
		TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
		TextView tv_tel_number = (TextView) layout
				.findViewById(R.id.tv_tel_number);
		TextView tv_cancel = (TextView) layout
				.findViewById(R.id.tv_tel_cancel);
		TextView tv_ok = (TextView) layout
				.findViewById(R.id.tv_tel_calling);

		if (type.equals("tel")) {
			tv_tel_tip.setText(R.string.dialog_warnning_tel_calling);
			tv_ok.setText(R.string.dialog_ok_calling);
			tv_tel_number.setText(s);
		} 

		if (_dialog != null) {
			_dialog.show();
		} else {
			_dialog = new AlertDialog.Builder(ShakeDeliveryActivity.this)
					.create();
			_dialog.show();
		}
		Window window = _dialog.getWindow();
		window.setContentView(layout);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("firstPraise")) {
					
				}
				if (_dialog != null) {
					_dialog.dismiss();
				}
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("tel")) {
					dial();
				}
				if (_dialog != null) {
					_dialog.dismiss();
				}
			}
		});

		// Returning true consumes every key while the dialog is shown; only the first back press,
		// not its repeats, dismisses it.
		_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					_dialog.dismiss();
				}
				return true;
			}
		});
		return;
	}

	/**
	 * 打电话
	 */
	protected void dial() {
		// ACTION_CALL places the call directly, without the dialer's confirmation, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel://" + 1111));
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 103, 104 and 105 all remove the point on the current page and rebuild the
		// map and pager, and any other code is ignored: with three points and page 1 shown, two
		// points remain, renumbered 0 and 1, and the selection moves to the new point 0.
		switch (resultCode) {
		case 103:
			//删除相应地position
			if (pointList.size()>0&&!TextUtils.isEmpty(curPosition+"")) {
				pointList.remove(curPosition);
				setCustomPoints();
			}
			break;
		case 104:
			//删除相应地position
			if (pointList.size()>0&&!TextUtils.isEmpty(curPosition+"")) {
				pointList.remove(curPosition);
				setCustomPoints();
			}
			break;
		case 105:
			//删除相应地position
			if (pointList.size()>0&&!TextUtils.isEmpty(curPosition+"")) {
				pointList.remove(curPosition);
				setCustomPoints();
			}
			break;
		}
	}
}
