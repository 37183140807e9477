package com.melraren.runningfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melraren.runningfish.activity.CaptureActivityPortrait;
import com.melraren.runningfish.activity.IntoStationActivity;
import com.melraren.runningfish.activity.OutStationActivity;
import com.melraren.runningfish.activity.TurnStationActivity;
import com.melraren.runningfish.activity.WaitIntoStationDetailsActivity;
import com.melraren.runningfish.activity.WaitOutStationDetailsActivity;
import com.melraren.runningfish.utils.NameUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Into station, out to a delivery man, transfer, and the two waiting lists. */
public class StationJobsTest extends AppTestBase {

	@Before
	public void setUp() {
		loginAs("zhangsan");
		NameUtils.setAdapter(null);
	}

	private String status(String deliverCode) {
		return waybill(deliverCode).get("Status").getAsString();
	}

	/** How many waybills the backend holds with key = value in a status, as a screen shows it. */
	private String count(String key, long value, String status) {
		int n = 0;
		for (JsonObject w : server.where("Waybills", key, value)) {
			n += status.equals(w.get("Status").getAsString()) ? 1 : 0;
		}
		return "" + n;
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void intoStationPicksMerchantForSharedNumber() {
		// 应用启动时没有用户：登录后第一次打开入站，页面自己取商家列表
		IntoStationActivity a = start(IntoStationActivity.class, fromHome(R.id.enter_station));
		assertEquals(count("StationId", 11, "wait_into"), text(a, R.id.tv_not_enter_station_count));

		type(a, R.id.et_delivery_code, "XM5001");
		click(a, R.id.tv_enter_station_btn);
		assertEquals("单号XM5001在多个商家下存在，请选择商家", toast());
		assertTrue(shown(a, R.id.ll_merchant_area));
		assertEquals("wait_into", status("RF1000009"));
		type(a, R.id.actv_merchant, "小米商城");
		type(a, R.id.et_delivery_code, "XM5001");
		click(a, R.id.tv_enter_station_btn);
		assertEquals("入库成功", toast());
		assertEquals("in_station", status("RF1000001"));

		// 再开入站，商家已入库：输入"当当"，从下拉中选中
		a = start(IntoStationActivity.class, fromHome(R.id.enter_station));
		AutoCompleteTextView merchant = (AutoCompleteTextView) a.findViewById(R.id.actv_merchant);
		merchant.setText("当当");
		settle();
		assertEquals(1, merchant.getAdapter().getCount());
		merchant.getAdapter().getView(0, null, new FrameLayout(a)).performClick();
		assertEquals("当当网", text(a, R.id.actv_merchant));
		type(a, R.id.et_delivery_code, "XM5001");
		click(a, R.id.tv_enter_station_btn);
		assertEquals("入库成功", toast());
		assertEquals("in_station", status("RF1000009"));
		assertEquals(count("StationId", 11, "wait_into"), text(a, R.id.tv_not_enter_station_count));
		assertEquals("2", text(a, R.id.tv_enter_station_count));
		assertEquals("", text(a, R.id.actv_merchant));

		type(a, R.id.et_delivery_code, "RF1000009");
		click(a, R.id.tv_enter_station_btn);
		assertEquals("该运单已入库", toast());
		type(a, R.id.et_delivery_code, "RF404");
		click(a, R.id.tv_enter_station_btn);
		assertEquals("单号RF404不存在", toast());
		assertEquals("2", text(a, R.id.tv_enter_station_count));
	}

	@Test
	public void waitIntoListPagesAndBringsCodeToIntoStation() {
		for (int i = 10; i < 20; i++) {
			JsonObject w = waybill("RF1000002").deepCopy();
			w.addProperty("DeliverCode", "RF20000" + i);
			server.list("Waybills").add(w);
		}
		ActivityController<IntoStationActivity> into = Robolectric.buildActivity(IntoStationActivity.class).setup();
		settle();
		int waiting = Integer.parseInt(count("StationId", 11, "wait_into"));
		assertEquals("" + waiting, text(into.get(), R.id.tv_not_enter_station_count));
		click(into.get(), R.id.rb_2); // 订单号
		click(into.get(), R.id.ll_waitintostationcount_area);
		WaitIntoStationDetailsActivity d = start(WaitIntoStationDetailsActivity.class, next(into.get()));
		ListView list = (ListView) d.findViewById(R.id.lv_data_list);
		assertEquals(10 + 1, list.getAdapter().getCount());

		// 滚到底：取下一页；回复前再停在底部一次，不重复取同一页
		stopScrollAt(list, 10, 2);
		settle();
		assertEquals(Math.min(waiting, 20) + 1, list.getAdapter().getCount());

		list.performItemClick(null, 11, 0);
		Intent pick = next(d);
		assertEquals(IntoStationActivity.class.getName(), pick.getComponent().getClassName());
		String code = pick.getStringExtra("delverCode");
		into.newIntent(pick);
		confirm();
		assertEquals(code, text(into.get(), R.id.et_delivery_code));
		assertEquals(waybill(code).get("MerchantName").getAsString(), text(into.get(), R.id.actv_merchant));
		assertTrue(((RadioButton) into.get().findViewById(R.id.rb_1)).isChecked()); // 运单号
		click(into.get(), R.id.tv_enter_station_btn);
		assertEquals("in_station", status(code));
		assertEquals("" + (waiting - 1), text(into.get(), R.id.tv_not_enter_station_count));
	}

	@Test
	public void outStationToChosenManCountsAfterScan() {
		OutStationActivity a = start(OutStationActivity.class, fromHome(R.id.exit_station));
		assertEquals(count("StationId", 11, "in_station"), text(a, R.id.tv_wait_out_station_count));
		assertEquals(count("DeliverManId", 101, "out"), text(a, R.id.tv_out_station_count));
		select(a, R.id.sp_deliverman, 1);
		assertEquals(count("DeliverManId", 102, "out"), text(a, R.id.tv_out_station_count));
		String waiting = count("StationId", 11, "in_station");

		type(a, R.id.et_delivery_code, "DD7003");
		click(a, R.id.tv_out_station_btn);
		assertEquals("出站成功", toast());
		assertEquals("out", status("RF1000003"));
		assertEquals(102, waybill("RF1000003").get("DeliverManId").getAsInt());
		assertEquals(count("StationId", 11, "in_station"), text(a, R.id.tv_wait_out_station_count));
		assertEquals(count("DeliverManId", 102, "out"), text(a, R.id.tv_out_station_count));
		assertEquals(Integer.parseInt(waiting) - 1, Integer.parseInt(text(a, R.id.tv_wait_out_station_count)));

		// 换回第一个配送员：扫描回来后计数是他在后台的数，不是上次出站存下的
		select(a, R.id.sp_deliverman, 0);
		click(a, R.id.iv_scan_btn);
		Intent scan = next(a);
		assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "XM5002"));
		settle();
		assertEquals("XM5002", text(a, R.id.et_delivery_code));
		assertEquals(count("StationId", 11, "in_station"), text(a, R.id.tv_wait_out_station_count));
		assertEquals(count("DeliverManId", 101, "out"), text(a, R.id.tv_out_station_count));
		click(a, R.id.tv_out_station_btn);
		assertEquals("该运单未入库", toast());
		assertEquals("wait_into", status("RF1000002"));
	}

	@Test
	public void waitOutListBringsCodeToOutStation() {
		for (int i = 10; i < 20; i++) {
			JsonObject w = waybill("RF1000003").deepCopy();
			w.addProperty("DeliverCode", "RF30000" + i);
			server.list("Waybills").add(w);
		}
		int waiting = Integer.parseInt(count("StationId", 11, "in_station"));
		ActivityController<OutStationActivity> out = Robolectric.buildActivity(OutStationActivity.class,
				fromHome(R.id.exit_station)).setup();
		settle();
		click(out.get(), R.id.rb_2); // 订单号
		click(out.get(), R.id.ll_wait_out_station_count_area);
		WaitOutStationDetailsActivity d = start(WaitOutStationDetailsActivity.class, next(out.get()));
		ListView list = (ListView) d.findViewById(R.id.lv_data_list);
		assertEquals(10 + 1, list.getAdapter().getCount());
		// 下一页未回复时又停在底部：只取一次
		stopScrollAt(list, 10, 2);
		settle();
		assertEquals(Math.min(waiting, 20) + 1, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		Intent pick = next(d);
		String code = pick.getStringExtra("delverCode");
		out.newIntent(pick);
		confirm();
		assertEquals(code, text(out.get(), R.id.et_delivery_code));
		assertTrue(((RadioButton) out.get().findViewById(R.id.rb_1)).isChecked()); // 运单号
		click(out.get(), R.id.tv_out_station_btn);
		assertEquals("out", status(code));
		assertEquals(101, waybill(code).get("DeliverManId").getAsInt());
		assertEquals(count("DeliverManId", 101, "out"), text(out.get(), R.id.tv_out_station_count));
	}

	@Test
	public void turnToStationAndToSortingCentre() {
		TurnStationActivity a = start(TurnStationActivity.class, fromHome(R.id.translate_station));
		select(a, R.id.sp_to_station_station, 0);
		select(a, R.id.sp_turn_reason, 1);
		assertTrue(shown(a, R.id.tr_turn_reason_area));
		type(a, R.id.et_delivery_code, "DD7003");
		click(a, R.id.tv_turn_station_btn);
		assertEquals("请填写修改的地址!", toast());
		type(a, R.id.et_turn_reason_address, "北京市海淀区知春路1号");
		click(a, R.id.tv_turn_station_btn);
		assertEquals("转站成功", toast());
		JsonObject w = waybill("RF1000003");
		assertEquals("turned", w.get("Status").getAsString());
		assertEquals(12, w.get("StationId").getAsInt());
		assertEquals("北京市海淀区知春路1号", w.get("ReceiveAddress").getAsString());

		// 转分拣中心：换中心时不留上一个中心的站点
		select(a, R.id.sp_turn_reason, 0);
		click(a, R.id.tv_to_sortingcenter_tab);
		Spinner stations = (Spinner) a.findViewById(R.id.sp_to_sortingcenter_station);
		assertEquals("朝阳站", stations.getSelectedItem());
		select(a, R.id.sp_to_sortingcenter_sortingcenter, 2);
		assertNull(stations.getSelectedItem());
		type(a, R.id.et_delivery_code, "DD7004");
		click(a, R.id.tv_turn_station_btn);
		assertEquals("请选择配送站!", toast());
		assertEquals("in_station", status("RF1000004"));

		select(a, R.id.sp_to_sortingcenter_sortingcenter, 1);
		assertEquals("通州站", stations.getSelectedItem());
		// 天津的站点未回复时又换回廊坊：天津的回复不改廊坊的站点
		Spinner centres = (Spinner) a.findViewById(R.id.sp_to_sortingcenter_sortingcenter);
		synchronized (server) {
			centres.setSelection(2);
			ShadowLooper.idleMainLooper();
			centres.setSelection(1);
			ShadowLooper.idleMainLooper();
		}
		settle();
		assertEquals("通州站", stations.getSelectedItem());
		type(a, R.id.et_delivery_code, "DD7004");
		click(a, R.id.tv_turn_station_btn);
		assertEquals("转分拣中心成功", toast());
		assertEquals("turned", status("RF1000004"));
		assertEquals(13, waybill("RF1000004").get("StationId").getAsInt());
	}
}
