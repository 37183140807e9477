package com.melraren.runningfish;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melraren.runningfish.activity.HomeActivity;
import com.melraren.runningfish.activity.MoreOrderSignActivity;
import com.melraren.runningfish.activity.MyOrderActivity;
import com.melraren.runningfish.activity.NewSignDetailsActivity;
import com.melraren.runningfish.activity.NewSignGetActivity;
import com.melraren.runningfish.activity.SignDetailsActivity;
import com.melraren.runningfish.activity.SignGetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign, refuse and hold one or several waybills, the waiting-to-return list, the festival counts. */
public class DeliveryTest extends AppTestBase {

	/** Home → sign_get → the choose dialog's "one" or "more" → SignGetActivity with the typed codes. */
	private SignGetActivity signGet(int choice, String codes) throws Exception {
		loginAs("zhangsan");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.sign_get);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(choice).performClick();
		SignGetActivity screen = open(next(home));
		type(screen, R.id.et_deliver_code, codes);
		return screen;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) throws Exception {
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private ShadowActivity.IntentForResult started;

	/** The last activity started for a result since the last call (newest first), or null. */
	private ShadowActivity.IntentForResult startedForResult(Activity activity) {
		ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
		return last;
	}

	/** Clicks an action of SignGetActivity and opens the screen it started for a result. */
	private <T extends Activity> T action(SignGetActivity screen, int id) throws Exception {
		click(screen, id);
		started = startedForResult(screen);
		return open(started.intent);
	}

	/** Hands the outcome screen's result back to SignGetActivity, as Android does; returns what it sets. */
	private int back(SignGetActivity screen, Activity outcome) {
		assertTrue(outcome.isFinishing());
		shadowOf(screen).receiveResult(started.intent, shadowOf(outcome).getResultCode(), null);
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultCode();
	}

	@Test
	public void signOneWithMonthlyPayAfterRejectedCode() throws Exception {
		SignGetActivity screen = signGet(R.id.tv_one, "RF1000005");
		MoreOrderSignActivity sign = action(screen, R.id.tv_sign_btn);
		assertEquals("1", text(sign, R.id.tv_show_num));
		assertEquals("200.0", text(sign, R.id.tv_et_sign_needamount_value));
		assertTrue(shown(sign, R.id.ll_sign_pay_type_area));
		select(sign, R.id.sp_sign_receiveby, 2); // 他人签收
		type(sign, R.id.et_sign_sign, "王小二");
		click(sign, R.id.tv_sign_way_pay_month);
		assertTrue(shown(sign, R.id.ll_month_pay_code_area));
		type(sign, R.id.et_month_pay_code, "JD000");
		click(sign, R.id.tv_sign_get_btn);
		assertEquals("月结编号错误", toast());
		assertEquals("out", waybill("RF1000005").get("Status").getAsString());
		// 改正签收人与月结编号后再提交
		type(sign, R.id.et_sign_sign, "王小三");
		type(sign, R.id.et_month_pay_code, "JD001");
		click(sign, R.id.tv_sign_get_btn);
		assertEquals(103, back(screen, sign));
		JsonObject w = waybill("RF1000005");
		assertEquals("signed", w.get("Status").getAsString());
		assertEquals("王小三", w.get("SignBy").getAsString());
		assertEquals(3, w.get("AcceptType").getAsInt());
	}

	@Test
	public void refuseWithReasonAndDescription() throws Exception {
		SignGetActivity screen = signGet(R.id.tv_one, "RF1000006");
		Activity refuse = action(screen, R.id.tv_refuse_btn);
		assertTrue(shown(refuse, R.id.rl_sign_refuse_second_reason));
		select(refuse, R.id.sp_sign_refuse_first_reason, 2); // 客户不想要了
		type(refuse, R.id.et_sign_refuse_second_reason, "尺码不对");
		click(refuse, R.id.tv_sign_refuse_btn);
		assertEquals(104, back(screen, refuse));
		JsonObject w = waybill("RF1000006");
		assertEquals("refused", w.get("Status").getAsString());
		assertEquals("42", w.get("RefuseReasonCode").getAsString());
		assertEquals("尺码不对", w.get("Descript").getAsString());
	}

	@Test
	public void holdWithSecondReasonFromTheBackend() throws Exception {
		SignGetActivity screen = signGet(R.id.tv_one, "RF1000005");
		Activity remain = action(screen, R.id.tv_remain_btn);
		select(remain, R.id.sp_sign_remain_first_reason, 1); // 客户不在 → 二级原因由后台给出
		assertTrue(shown(remain, R.id.ll_sign_remain_second_reason));
		Spinner second = (Spinner) remain.findViewById(R.id.sp_sign_remain_second_reason);
		assertEquals("客户要求改期", second.getAdapter().getItem(2));
		select(remain, R.id.sp_sign_remain_second_reason, 2);
		click(remain, R.id.tv_sign_remain_btn);
		assertEquals(105, back(screen, remain));
		JsonObject w = waybill("RF1000005");
		assertEquals("remain", w.get("Status").getAsString());
		assertEquals("312", w.get("RemainSubReasonCode").getAsString());
	}

	@Test
	public void signSeveralInOneRequest() throws Exception {
		SignGetActivity screen = signGet(R.id.tv_more, "RF1000005,RF1000003");
		assertTrue(screen instanceof NewSignGetActivity);
		startedForResult(screen);
		click(screen, R.id.tv_sign_btn);
		assertEquals("运单RF1000003不在您的派送中", toast());
		assertNull(startedForResult(screen));
		type(screen, R.id.et_deliver_code, "RF1000005\nRF1000006");
		MoreOrderSignActivity sign = action(screen, R.id.tv_sign_btn);
		assertEquals("2", text(sign, R.id.tv_show_num));
		assertEquals("陈五", text(sign, R.id.tv_et_sign_name));
		assertEquals("200.0", text(sign, R.id.tv_et_sign_needamount_value));
		assertEquals("15.0", text(sign, R.id.tv_et_sign_needbackamount_value));
		select(sign, R.id.sp_sign_receiveby, 2); // 陈六
		click(sign, R.id.tv_sign_way_pay_money);
		click(sign, R.id.tv_sign_get_btn);
		assertEquals(103, back(screen, sign));
		for (String code : new String[] { "RF1000005", "RF1000006" }) {
			assertEquals("陈六", waybill(code).get("SignBy").getAsString());
			assertEquals(1, waybill(code).get("AcceptType").getAsInt());
		}
	}

	@Test
	public void waitingListShrinksAfterASign() throws Exception {
		loginAs("zhangsan");
		MyOrderActivity myOrder = start(MyOrderActivity.class);
		click(myOrder, R.id.iv_order_num_wait_return_today);
		Intent list = next(myOrder);
		SignDetailsActivity details = open(list);
		ListView lv = (ListView) details.findViewById(R.id.lv_not_signed);
		assertEquals(2, lv.getCount() - lv.getFooterViewsCount());
		lv.performItemClick(null, 0, 0);
		SignGetActivity screen = open(next(details));
		assertEquals("RF1000005", text(screen, R.id.et_deliver_code));
		MoreOrderSignActivity sign = action(screen, R.id.tv_sign_btn);
		select(sign, R.id.sp_sign_receiveby, 1); // 陈五
		click(sign, R.id.tv_sign_way_pay_money);
		click(sign, R.id.tv_sign_get_btn);
		assertEquals(103, back(screen, sign));
		details = open(list);
		lv = (ListView) details.findViewById(R.id.lv_not_signed);
		assertEquals(1, lv.getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void newWaitingListLoadsEachPageOnce() {
		loginAs("zhangsan");
		for (int i = 10; i < 20; i++) {
			JsonObject w = waybill("RF1000005").deepCopy();
			w.addProperty("DeliverCode", "RF20000" + i);
			server.list("Waybills").add(w);
		}
		NewSignDetailsActivity details = start(NewSignDetailsActivity.class);
		ListView lv = (ListView) details.findViewById(R.id.lv_not_signed);
		assertEquals(10, lv.getCount() - lv.getFooterViewsCount());
		// 停在底部两次，第一页的下一页还没回来
		stopScrollAt(lv, 10, 2);
		settle();
		assertEquals(12, lv.getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void festivalCountsBetweenDays() throws Exception {
		loginAs("zhangsan");
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.today_xiaomi);
		Activity xiaomi = open(next(home));
		type(xiaomi, R.id.et_start_day, "10");
		type(xiaomi, R.id.et_end_day, "5");
		click(xiaomi, R.id.btn_select_today_xiaomi_order);
		assertEquals("您输入的时间不正确，请检查输入", toast());
		assertFalse(server.served.contains("other/common/getxiaomidatatemp"));
		type(xiaomi, R.id.et_start_day, "3");
		type(xiaomi, R.id.et_end_day, "9");
		click(xiaomi, R.id.btn_select_today_xiaomi_order);
		assertEquals("3", text(xiaomi, R.id.tv_all_already_out_order));
		assertEquals("2", text(xiaomi, R.id.tv_all_not_out_order));
		ListView lv = (ListView) xiaomi.findViewById(R.id.lv_data_list_xiaomi);
		assertEquals(2, lv.getCount() - lv.getFooterViewsCount());
		// 一页 30 个片区之外的下一页接着取，合计算全部片区
		for (int i = 0; i < 30; i++) {
			server.list("XiaomiOrders").add(StubServer.obj("Center", "片区" + i, "StationId", 11,
					"OrderTime", "2015-04-04 10:00:00", "Out", true));
		}
		click(xiaomi, R.id.btn_select_today_xiaomi_order);
		assertEquals(30, lv.getCount() - lv.getFooterViewsCount());
		stopScrollAt(lv, 30, 1);
		settle();
		assertEquals(32, lv.getCount() - lv.getFooterViewsCount());
		assertEquals("33", text(xiaomi, R.id.tv_all_already_out_order));
		assertEquals("2", text(xiaomi, R.id.tv_all_not_out_order));
		// 没有订单的日子：列表与合计都清零
		type(xiaomi, R.id.et_start_day, "20");
		type(xiaomi, R.id.et_end_day, "21");
		click(xiaomi, R.id.btn_select_today_xiaomi_order);
		assertEquals(0, lv.getCount() - lv.getFooterViewsCount());
		assertEquals("0", text(xiaomi, R.id.tv_all_already_out_order));
	}
}
