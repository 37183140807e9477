package com.melraren.runningfish;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.android.internal.telephony.ISms;
import com.melraren.runningfish.activity.*;
import com.melraren.runningfish.bean.PointInfo;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 摇一摇派件、附近订单、给收货人打电话发短信、查单打电话、通话遮罩，经真实界面对备用后端。 */
public class NearTest extends AppTestBase {

	private ShakeDeliveryActivity shake;

	/** 从首页打开摇一摇派件，位置（中关村 39.98,116.31）经 Android 的 LocationManager 给出。 */
	private BaiduMap openShake(String user) {
		loginAs(user);
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.shake_send);
		shake = start(ShakeDeliveryActivity.class, next(home));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) shake.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((MapView) shake.findViewById(R.id.bmapView)).getMap();
	}

	/** 两次加速度读数相隔 250 毫秒，变化远过阈值。 */
	private void shakePhone() throws InterruptedException {
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		for (float v : new float[] { 0, 60 }) {
			Thread.sleep(250);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { v, v, v })
					.setTimestamp(System.nanoTime()).build());
		}
		settle();
	}

	private static List<String> codes(BaiduMap map) {
		List<String> codes = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			codes.add(((PointInfo) m.getExtraInfo().get("piInfo")).deliverCode);
		}
		return codes;
	}

	private static List<String> range(int from, int to) {
		List<String> codes = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			codes.add("RF10000" + i);
		}
		return codes;
	}

	/** The pager's card for a position (cards show "n."). */
	private View card(int pos) {
		ViewPager vp = (ViewPager) shake.findViewById(R.id.vp_deliver_goods);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View c = vp.getChildAt(i);
			if (txt(c, R.id.tv_num).equals((pos + 1) + ".")) {
				return c;
			}
		}
		return null;
	}

	private static String txt(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static HeaderViewListAdapter rows(XListView xlv) {
		return (HeaderViewListAdapter) xlv.getAdapter();
	}

	/** Row i of the list as its adapter binds it. */
	private static View row(XListView xlv, int i) {
		return rows(xlv).getWrappedAdapter().getView(i, null, xlv);
	}

	private static TextView footer(XListView xlv) {
		HeaderViewListAdapter a = rows(xlv);
		return (TextView) ((android.view.ViewGroup) a.getView(a.getCount() - 1, null, xlv)).getChildAt(0);
	}

	/** A phone with an SMS service (the framework asks it for the subscription before splitting a text). */
	@Before
	public void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, m, args) -> m.getReturnType() == int.class ? 0
						: m.getReturnType() == boolean.class ? (Object) false : m.getName().equals("asBinder") ? new Binder() : null));
	}

	/** Confirms the call in the dialog the screen shows. */
	private Intent confirmCall(android.app.Activity from) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tv_tel_calling).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void shakeShowsNearestOrdersAndSignResultsRemoveTheirCards() throws Exception {
		BaiduMap map = openShake("wangwu");
		assertEquals(39.98, map.getLocationData().latitude, 1e-9);
		assertEquals(116.31, map.getLocationData().longitude, 1e-9);
		shakePhone();
		assertEquals(500, shadowOf((Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(Collections.singletonList("dms/shake/getnearbywaitbackstationdata"),
				server.served.subList(server.served.size() - 1, server.served.size()));
		// 王五派送中的 12 单，最近的 10 单，由近到远
		assertEquals(range(21, 30), codes(map));
		assertEquals(R.drawable.r1, map.getMarkers().get(0).getIcon().resId);
		assertEquals("周1", txt(card(0), R.id.tv_name));
		assertEquals("距您222米", txt(card(0), R.id.tv_distance));

		// 点第三个标记：图标变蓝、显示收货人、卡片跳到第三张
		Marker third = map.getMarkers().get(2);
		map.getOnMarkerClickListener().onMarkerClick(third);
		settle();
		assertEquals(R.drawable.b3, third.getIcon().resId);
		assertEquals("周3", ((TextView) map.getInfoWindow().view).getText().toString());
		ViewPager vp = (ViewPager) shake.findViewById(R.id.vp_deliver_goods);
		assertEquals(2, vp.getCurrentItem());

		// 拒收这张卡片：SignGetActivity 带 type、deliverCode；结果 104 去掉这张卡片
		shake.findViewById(R.id.tv_refused).performClick();
		Intent sign = shadowOf(shake).getNextStartedActivity();
		assertEquals(SignGetActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals("refuse", sign.getStringExtra("type"));
		assertEquals("RF1000023", sign.getStringExtra("deliverCode"));
		shadowOf(shake).receiveResult(sign, 104, null);
		settle();
		List<String> left = range(21, 30);
		left.remove("RF1000023");
		assertEquals(left, codes(map));
		assertEquals(9, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());

		// 接着签收此时显示的第一张：去掉的须是它（修正前去掉的是第三张）
		shake.findViewById(R.id.tv_complete).performClick();
		sign = shadowOf(shake).getNextStartedActivity();
		assertEquals("complete", sign.getStringExtra("type"));
		assertEquals("RF1000021", sign.getStringExtra("deliverCode"));
		shadowOf(shake).receiveResult(sign, 103, null);
		settle();
		left.remove("RF1000021");
		assertEquals(left, codes(map));
		assertEquals("周2", txt(card(0), R.id.tv_name));
	}

	@Test
	public void signingTheLastCardClearsMapAndCards() throws Exception {
		BaiduMap map = openShake("zhangsan");
		shakePhone();
		assertEquals(2, map.getMarkers().size());
		// 张三派送中的两单先后签收、滞留：最后一张去掉后地图和卡片都清空
		for (int result : new int[] { 103, 105 }) {
			shake.findViewById(R.id.tv_complete).performClick();
			shadowOf(shake).receiveResult(shadowOf(shake).getNextStartedActivity(), result, null);
			settle();
		}
		assertTrue(map.getMarkers().isEmpty());
		assertFalse(shown(shake, R.id.vp_deliver_goods));
	}

	@Test
	public void shakeWithNothingOutSaysNoOrders() throws Exception {
		BaiduMap map = openShake("lisi");
		click(shake, R.id.tv_title);
		assertEquals(shake.getString(R.string.no_orders), toast());
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void nearListPagesByTenRefreshesAndRecoversFromAFailedLoad() throws Exception {
		openShake("wangwu");
		click(shake, R.id.btn_right);
		Intent open = next(shake);
		assertEquals("39.98", open.getStringExtra("lat"));
		NearOrders near = start(NearOrders.class, open);
		XListView xlv = (XListView) near.findViewById(R.id.xlv_nearorder);
		assertEquals(10, rows(xlv).getWrappedAdapter().getCount());
		assertEquals("周1", txt(row(xlv, 0), R.id.tv_name));
		assertEquals("距您222米", txt(row(xlv, 0), R.id.tv_distance));

		// 下拉刷新：再取第 1..10 单
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		settle();
		assertEquals(2, Collections.frequency(server.served, "dms/shake/getnearbywaitbackstationdata"));
		assertEquals(10, rows(xlv).getWrappedAdapter().getCount());

		// 加载更多时断网：提示、加载状态结束，页码不前进
		System.setProperty("runningfish.server", "http://127.0.0.1:1");
		footer(xlv).performClick();
		settle();
		assertEquals("网络错误，请检查网络！", toast());
		assertEquals("加载更多", footer(xlv).getText().toString());
		System.setProperty("runningfish.server", server.url());
		footer(xlv).performClick();
		settle();
		assertEquals(12, rows(xlv).getWrappedAdapter().getCount());
		assertEquals("周11", txt(row(xlv, 10), R.id.tv_name));
		assertEquals("距您3公里", txt(row(xlv, 11), R.id.tv_distance));
	}

	@Test
	public void callFromACardAndTextFromARow() throws Exception {
		openShake("wangwu");
		shakePhone();
		card(0).findViewById(R.id.tv_tel).performClick();
		settle();
		assertTrue(server.served.contains("dms/shake/getreceivemobliebydelivercode"));
		assertEquals("京东商城：139****0021", txt(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tel_number));
		Intent call = confirmCall(shake);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13900000021", call.getDataString());
		assertTrue(DialWindowService.isAppCall);
		assertEquals(1, shadowOf(shake.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());

		click(shake, R.id.btn_right);
		NearOrders near = start(NearOrders.class, next(shake));
		XListView xlv = (XListView) near.findViewById(R.id.xlv_nearorder);
		xlv.getChildAt(2).findViewById(R.id.iv_sms).performClick();
		settle();
		ListView templates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_show_sms);
		templates.performItemClick(null, 1, 1);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000022", sms.getDestinationAddress());
		assertEquals("您好，我是奔跑配送配送员，联系您手机无人接听，请您看到信息后与我联系，谢谢。", sms.getText());
	}

	@Test
	public void orderLookupShowsReceiverThenCallsAndTexts() throws Exception {
		loginAs("zhangsan");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.rl_order_phone);
		OrderCallPhoneActivity look = start(OrderCallPhoneActivity.class, next(home));
		click(look, R.id.tv_sel_order);
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2); // 运单号
		type(look, R.id.et_code_up_car1, "RF1000006");
		click(look, R.id.tv_up_car_btn1);
		assertEquals("RF1000006", text(look, R.id.tv_phone_DeliverCode));
		assertEquals("京东商城", text(look, R.id.tv_phone_MerchantName));
		assertEquals("陈六", text(look, R.id.tv_phone_ReceiveBy));
		assertEquals("北京市朝阳区国贸6号", text(look, R.id.tv_phone_ReceiveAddress));
		assertEquals("139****0006", text(look, R.id.tv_phone_num));
		assertTrue(shown(look, R.id.rl_call_phone));

		click(look, R.id.btn_call);
		assertEquals(1, shadowOf(look.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());
		Intent call = confirmCall(look);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13900000006", call.getDataString());
		assertTrue(DialWindowService.isAppCall);
		click(look, R.id.btn_sms);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_show_sms)).performItemClick(null, 0, 0);
		assertEquals("13900000006", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		// 查不到的单号：各项为“无”并提示
		type(look, R.id.et_code_up_car1, "RF9999999");
		click(look, R.id.tv_up_car_btn1);
		assertEquals("无", text(look, R.id.tv_phone_ReceiveBy));
		assertEquals("无", text(look, R.id.tv_phone_num));
		assertFalse(shown(look, R.id.rl_call_phone));
		assertEquals("没有查到该单号", toast());
	}

	private static List<ActivityManager.RunningTaskInfo> front(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		return Collections.singletonList(t);
	}

	/** The call mask among the views added to the WindowManager. */
	private List<View> mask() {
		List<View> mask = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof TextView && "号码已隐藏".equals(((TextView) v).getText().toString())) {
				mask.add(v);
			}
		}
		return mask;
	}

	/** The service looks at the front page once a second. */
	private static void tick() throws InterruptedException {
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void callMaskCoversTheCallScreenUntilTheCallEnds() throws Exception {
		DialWindowService.isAppCall = false;// 前面的测试拨出的电话没有挂断广播
		start(WelcomeActivity.class);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(DialWindowService.class.getName(), started.getComponent().getClassName());
		ServiceController<DialWindowService> sc = Robolectric.buildService(DialWindowService.class, started).create()
				.startCommand(0, 1);
		DialWindowService svc = sc.get();
		ActivityManager am = (ActivityManager) svc.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(front(app().getPackageName()));
		Thread first = ReflectionHelpers.getField(svc, "myThread");
		tick();
		assertTrue(mask().isEmpty());
		first.join(2000);
		assertFalse("没有通话，循环任务停下", first.isAlive());

		openShake("wangwu");
		shakePhone();
		card(0).findViewById(R.id.tv_tel).performClick();
		settle();
		confirmCall(shake);
		// 接通：CALL_STATE_OFFHOOK 广播重新启动循环任务
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) svc.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		svc.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		shadowOf(am).setTasks(front("com.android.phone"));
		tick();
		assertEquals(1, mask().size());
		assertEquals("号码已隐藏", ((TextView) mask().get(0)).getText().toString());
		assertTrue(mask().get(0).isAttachedToWindow());

		// 挂断：CALL_STATE_IDLE 广播复位标记，回到本应用后遮罩移除
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		svc.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		assertFalse(DialWindowService.isAppCall);
		shadowOf(am).setTasks(front(app().getPackageName()));
		tick();
		assertTrue(mask().isEmpty());

		// 通话中服务被销毁：循环任务随之停下
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		svc.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		Thread during = ReflectionHelpers.getField(svc, "myThread");
		sc.destroy();
		during.join(2000);
		assertFalse(during.isAlive());
	}
}
