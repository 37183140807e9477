package com.melraren.runningfish;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melraren.runningfish.activity.FetchOrderActivity;
import com.melraren.runningfish.activity.MyTaskActivity;
import com.melraren.runningfish.activity.MyselfActivity;
import com.melraren.runningfish.activity.PersonReceiveInfoActivity;
import com.melraren.runningfish.activity.QueryActivity;
import com.melraren.runningfish.activity.ReceiveActivity;
import com.melraren.runningfish.utils.GetMerchantListUtils;
import com.melraren.runningfish.utils.NameUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waybill lookup, freight quote, pickup entry, my pickup (fetch) orders. */
public class LookupJobsTest extends AppTestBase {

	@Before
	public void setUp() {
		loginAs("zhangsan");
		NameUtils.setAdapter(null);
	}

	private View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void clickInDialog(int id) {
		inDialog(id).performClick();
		settle();
	}

	private void typeInDialog(int id, String text) {
		((TextView) inDialog(id)).setText(text);
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Commit, then confirm on the summary dialog. */
	private void commit(Activity r) {
		click(r, R.id.btn_commit);
		clickInDialog(R.id.tv_commit_confirm1);
	}

	@Test
	public void lookupShowsMerchantAddressAndHistory() {
		GetMerchantListUtils.getInstence(app(), app().user).getMerchant(System.currentTimeMillis());
		settle();
		QueryActivity q = start(QueryActivity.class, fromHome(R.id.tv_to_select));
		type(q, R.id.et_delivery_code, "XM5001");
		click(q, R.id.tv_query_btn);
		assertEquals("单号XM5001在多个商家下存在，请选择商家", toast());
		assertTrue(shown(q, R.id.ll_auto_merchant));
		AutoCompleteTextView merchant = (AutoCompleteTextView) q.findViewById(R.id.actv_merchant);
		merchant.setText("当当");
		settle();
		merchant.getAdapter().getView(0, null, new FrameLayout(q)).performClick();
		click(q, R.id.tv_query_btn);
		assertTrue(shown(q, R.id.ll_log_area));
		assertEquals("当当网", text(q, R.id.tv_merchant_name));
		assertEquals(waybill("RF1000009").get("ReceiveAddress").getAsString(), text(q, R.id.tv_receive_address));

		type(q, R.id.et_delivery_code, "DD7003");
		click(q, R.id.tv_query_btn);
		ListView logs = (ListView) q.findViewById(R.id.lv_log_list);
		assertEquals(waybill("RF1000003").getAsJsonArray("Logs").size() + 1, logs.getAdapter().getCount());
		View row = logs.getAdapter().getView(2, null, logs);
		assertEquals("朝阳站已入库", ((TextView) row.findViewById(R.id.tv_log_message)).getText().toString());

		type(q, R.id.et_delivery_code, "RF404");
		click(q, R.id.tv_query_btn);
		assertEquals("单号RF404不存在", toast());
		assertTrue(shown(q, R.id.ll_merchant_area));
	}

	@Test
	public void freightQuoteFollowsAreasAndWeight() {
		QueryActivity q = start(QueryActivity.class, fromHome(R.id.tv_to_select));
		click(q, R.id.btn_freight_select);
		assertEquals("请填写重量", toast());
		// 寄：北京 北京市 朝阳区；收：上海 上海市 浦东新区，跨省
		type(q, R.id.et_weight, "2.5");
		select(q, R.id.sp_receive_province, 1);
		click(q, R.id.btn_freight_select);
		assertEquals("48小时", text(q, R.id.tv_effective_time));
		assertEquals("22.0元", text(q, R.id.tv_freight));
		// 收：北京 北京市 海淀区，同市
		select(q, R.id.sp_receive_province, 0);
		select(q, R.id.sp_receive_area, 1);
		click(q, R.id.btn_freight_select);
		assertEquals("24小时", text(q, R.id.tv_effective_time));
		assertEquals("14.0元", text(q, R.id.tv_freight));
		type(q, R.id.et_weight, "1");
		click(q, R.id.btn_freight_select);
		assertEquals("8.0元", text(q, R.id.tv_freight));
	}

	@Test
	public void pickupEntryRecordsTheWaybill() {
		ReceiveActivity r = start(ReceiveActivity.class, fromHome(R.id.btn_receive_activity));
		click(r, R.id.btn_commit);
		assertEquals("输入或扫描单号", toast());
		type(r, R.id.et_details_num, "RF1000001");
		click(r, R.id.btn_post_1);
		type(r, R.id.et_add_name, "手机");
		type(r, R.id.et_weight, "2");
		type(r, R.id.et_add_transportation_expense, "12");
		click(r, R.id.btn_commit);
		assertEquals("寄收件人信息不全", toast());

		// 体积：40×30×20/6000 = 4 公斤，大于所填重量
		click(r, R.id.tv_calculate);
		typeInDialog(R.id.et_length, "40");
		typeInDialog(R.id.et_with, "30");
		typeInDialog(R.id.et_height, "20");
		clickInDialog(R.id.btn_calculation_commit);
		assertEquals("4.000", text(r, R.id.et_weight));
		// 增值服务：保价 5000（费 5），代收 500（手续费千分之二为 1，按最低 2）
		click(r, R.id.tv_add_service);
		typeInDialog(R.id.et_value, "5000");
		inDialog(R.id.btn_collection).performClick();
		typeInDialog(R.id.et_factorage_fee, "500");
		typeInDialog(R.id.et_bank_num, "6222000011112222");
		typeInDialog(R.id.et_opening_bank, "工商银行");
		clickInDialog(R.id.btn_calculation_commit);
		assertEquals("5000.0", text(r, R.id.tv_Valuation_value));
		assertEquals("2.0", text(r, R.id.tv_delivery_charge));

		click(r, R.id.rl_add_info);
		Intent ask = next(r);
		PersonReceiveInfoActivity p = start(PersonReceiveInfoActivity.class, ask);
		type(p, R.id.et_send_phone, "13700000011");
		type(p, R.id.et_send_name, "孙十一");
		type(p, R.id.et_send_address, "望京街11号");
		type(p, R.id.et_receive_phone, "13600000012");
		type(p, R.id.et_receive_name, "钱十二");
		type(p, R.id.et_receive_address, "世纪大道12号");
		select(p, R.id.sp_receive_province, 1);
		click(p, R.id.tv_confirm_btn);
		shadowOf(r).receiveResult(ask, Activity.RESULT_OK, shadowOf(p).getResultIntent());

		commit(r);
		assertEquals("运单号RF1000001已被使用", message());
		type(r, R.id.et_details_num, "880000101");
		commit(r);
		assertEquals("录单成功，运单号：880000101", message());
		JsonObject w = waybill("880000101");
		assertEquals("picked", w.get("Status").getAsString());
		assertEquals(101, w.get("DeliverManId").getAsInt());
		assertEquals("13700000011", w.get("SendPhone").getAsString());
		assertEquals("浦东新区", w.get("ReceiveArea").getAsString());
		assertEquals(4.0, w.get("FinacialWeight").getAsDouble(), 0);
		assertEquals(40, w.get("Long").getAsInt());
		assertEquals(12.0, w.get("AcceptAmount").getAsDouble(), 0);
		assertEquals(5000.0, w.get("ProtectFee").getAsDouble(), 0);
		assertEquals(5.0, w.get("ProtectedFee").getAsDouble(), 0);
		assertEquals(500.0, w.get("Factorage").getAsDouble(), 0);
		assertEquals(2.0, w.get("FactorageFee").getAsDouble(), 0);

		// 录完清空：下一单不再带上一单的尺寸和寄收件人
		assertEquals("", text(r, R.id.et_weight));
		click(r, R.id.tv_calculate);
		assertEquals("", ((TextView) inDialog(R.id.et_length)).getText().toString());
		clickInDialog(R.id.btn_calculation_commit);
		type(r, R.id.et_details_num, "880000102");
		click(r, R.id.btn_post_1);
		type(r, R.id.et_add_name, "书");
		type(r, R.id.et_weight, "1");
		type(r, R.id.et_add_transportation_expense, "8");
		click(r, R.id.btn_commit);
		assertEquals("请填写寄收件人信息", toast());
		assertNull(waybill("880000102"));
		// 第二单的增值服务照样显示
		click(r, R.id.tv_add_service);
		typeInDialog(R.id.et_value, "500");
		clickInDialog(R.id.btn_calculation_commit);
		assertTrue(shown(r, R.id.added_services));
		assertEquals("500.0", text(r, R.id.tv_Valuation_value));
		// 再打开：保价值还在；关掉保价再确认，就不保价
		click(r, R.id.tv_add_service);
		assertEquals("500.0", ((TextView) inDialog(R.id.et_value)).getText().toString());
		clickInDialog(R.id.btn_support_value);
		clickInDialog(R.id.btn_calculation_commit);
		assertFalse(shown(r, R.id.added_services));
		click(r, R.id.tv_add_service);
		assertEquals("", ((TextView) inDialog(R.id.et_value)).getText().toString());

		// 查询页看得到这单的历史
		QueryActivity q = start(QueryActivity.class);
		type(q, R.id.et_delivery_code, "880000101");
		click(q, R.id.tv_query_btn);
		assertEquals("孙十一", text(q, R.id.tv_merchant_name));
		assertEquals(2 + 1, ((ListView) q.findViewById(R.id.lv_log_list)).getAdapter().getCount());
	}

	@Test
	public void fetchOrdersAreFetchedEnteredAndEdited() {
		loginAs("lisi");
		MyselfActivity me = start(MyselfActivity.class);
		click(me, R.id.tv_my_task);
		// 首次加载断网，点"未揽件"再下拉刷新
		System.setProperty("runningfish.server", "http://127.0.0.1:1");
		ActivityController<MyTaskActivity> c = Robolectric.buildActivity(MyTaskActivity.class, next(me)).setup();
		settle();
		System.setProperty("runningfish.server", server.url());
		click(c.get(), R.id.tv_no_receive);
		ListView xlv = (ListView) c.get().findViewById(R.id.xlv_no_receive);
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		xlv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		settle();
		// 旋转重建：之后的返回结果交给显示着的受理单页
		c.recreate();
		settle();
		MyTaskActivity t = c.get();
		ProgressBar percent = (ProgressBar) t.findViewById(R.id.pb_fetch_order);
		ListView open = (ListView) t.findViewById(R.id.xlv_no_receive);
		assertEquals(50, percent.getProgress());
		assertEquals(3 + 2, open.getAdapter().getCount());

		// 电话图标：确认后拨打寄件人
		open.getAdapter().getView(1, null, open).findViewById(R.id.iv_take_phone).performClick();
		clickInDialog(R.id.tv_tel_calling);
		Intent call = next(t);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13700000001", call.getDataString());

		// QJ1002：仅受理
		open.performItemClick(null, 2, 0);
		settle();
		Intent info = next(t);
		FetchOrderActivity f = start(FetchOrderActivity.class, info);
		assertEquals("13600000004", text(f, R.id.tv_ToMobile));
		type(f, R.id.et_details_num, "88000A202");
		click(f, R.id.btn_FetchOrder);
		assertEquals("快递运单号必须为数字", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(f, R.id.et_details_num, "880000003");
		click(f, R.id.btn_FetchOrder);
		assertEquals("运单号880000003已被使用", toast());
		type(f, R.id.et_details_num, "880000202");
		click(f, R.id.btn_FetchOrder);
		assertEquals("受理成功", toast());
		shadowOf(t).receiveResult(info, shadowOf(f).getResultCode(), null);
		settle();
		assertEquals(75, percent.getProgress());
		assertEquals(2 + 2, open.getAdapter().getCount());
		assertEquals("fetched", server.find("FetchOrders", "FetchOrderNo", "QJ1002").get("Status").getAsString());
		assertEquals("文件", waybill("880000202").get("SendGoodsName").getAsString());

		// QJ1001：受理并揽件，录单页带出受理单的内容
		open.performItemClick(null, 1, 0);
		settle();
		f = start(FetchOrderActivity.class, next(t));
		type(f, R.id.et_details_num, "880000201");
		click(f, R.id.btn_FetchOrderAndReceive);
		ReceiveActivity r = start(ReceiveActivity.class, next(f));
		assertEquals("880000201", text(r, R.id.et_details_num));
		assertEquals("衣服", text(r, R.id.et_add_name));
		click(r, R.id.btn_post_1);
		type(r, R.id.et_add_transportation_expense, "12");
		commit(r);
		assertEquals("录单成功，运单号：880000201", message());
		JsonObject w = waybill("880000201");
		assertTrue(w.get("IsComplement").getAsBoolean());
		assertEquals("13600000002", w.get("ReceivePhone").getAsString());
		assertEquals(12.0, server.find("FetchOrders", "FetchOrderNo", "QJ1001").get("Freight").getAsDouble(), 0);

		// 已揽件：已录的运单"修改"，带出原来的尺寸和保价
		click(t, R.id.tv_already_receive);
		ExpandableListView done = (ExpandableListView) t.findViewById(R.id.elv_already_receive);
		ExpandableListAdapter groups = done.getExpandableListAdapter();
		int g = 0;
		while (!"QJ1004".equals(groups.getGroup(g))) {
			g++;
		}
		View child = groups.getChildView(g, 0, true, null, done);
		assertEquals("修改", ((TextView) child.findViewById(R.id.tv_change)).getText().toString());
		child.findViewById(R.id.tv_change).performClick();
		settle();
		r = start(ReceiveActivity.class, next(t));
		click(r, R.id.tv_add_service);
		assertEquals("2000.0", ((TextView) inDialog(R.id.et_value)).getText().toString());
		clickInDialog(R.id.btn_calculation_commit);
		type(r, R.id.et_add_statement, "轻放");
		commit(r);
		w = waybill("880000004");
		assertEquals("轻放", w.get("Remark").getAsString());
		assertEquals(30, w.get("Long").getAsInt());
		assertEquals(10, w.get("High").getAsInt());
		assertEquals(2000.0, w.get("ProtectFee").getAsDouble(), 0);
		assertEquals(2.0, w.get("ProtectedFee").getAsDouble(), 0);
		// 改完再录新的一单：单号可输入、可扫描
		assertTrue(r.findViewById(R.id.et_details_num).isEnabled());
		assertTrue(shown(r, R.id.iv_goto_scan));

		// 受理单详情未回就离开
		open.performItemClick(null, 1, 0);
		c.pause().stop().destroy();
		settle();
		assertNull(next(t));
	}
}
