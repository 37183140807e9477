package com.melraren.runningfish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melraren.runningfish.activity.DownCarActivity;
import com.melraren.runningfish.activity.PersonCarInfoActivity;
import com.melraren.runningfish.activity.UpCarActivity;
import com.melraren.runningfish.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Load batches, submit them with truck and driver, unload. */
public class TruckJobsTest extends AppTestBase {

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		loginAs("zhangsan");
	}

	private void scan(Activity a, String batchNo) {
		type(a, R.id.et_code_up_car, batchNo);
		click(a, R.id.tv_up_car_btn);
	}

	private ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lv_up_car)).getAdapter();
	}

	private JsonObject batch(String no) {
		return server.find("Batches", "BatchNo", no);
	}

	@Test
	public void loadBatchesThenOpenSubmit() {
		// 上次运行留下的承运商不能被当作本次的发送
		SPUtils.setStringPreferences(app(), "rfd", "carrierobj", "{\"CarrierId\":2,\"CarrierName\":\"通达物流\"}");
		UpCarActivity a = start(UpCarActivity.class);
		scan(a, "PC001");
		assertEquals("海淀站", text(a, R.id.tv_station_up_car));
		assertEquals("顺达干线", text(a, R.id.tv_name_carrier));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		scan(a, "PC002");
		scan(a, "PC002");
		scan(a, "PC004");
		assertEquals("该批次已装车", toast());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		scan(a, "PC999");
		assertEquals("批次号不存在", toast());
		assertEquals(2, rows(a).getCount());

		// 删除第一行：确认后广播
		rows(a).getView(0, null, (ListView) a.findViewById(R.id.lv_up_car)).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_tel_calling).performClick();
		settle();
		assertEquals(1, rows(a).getCount());

		// 多个承运商：先不选也能继续扫，提交前从弹窗选一个
		scan(a, "PC003");
		assertEquals("", text(a, R.id.tv_name_carrier));
		click(a, R.id.btn_commit_up_car);
		assertEquals("请先选择承运商", toast());
		click(a, R.id.iv_selected_carrier);
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select))
				.performItemClick(null, 1, 0);
		click(a, R.id.btn_commit_up_car);
		Intent next = next(a);
		assertEquals(PersonCarInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList("PC002", "PC003"), next.getBundleExtra("bundle").getSerializable("batList"));
		assertEquals("通达物流", next.getStringExtra("carrierName"));
	}

	@Test
	public void submitWithTruckAndDriver() {
		UpCarActivity up = start(UpCarActivity.class);
		scan(up, "PC001");
		scan(up, "PC002");
		click(up, R.id.btn_commit_up_car);
		PersonCarInfoActivity p = start(PersonCarInfoActivity.class, next(up));
		type(p, R.id.et_delivery_code, "T09");
		click(p, R.id.tv_enter);
		assertEquals("车辆不存在", toast());
		type(p, R.id.et_delivery_code, "T01");
		click(p, R.id.tv_enter);
		assertEquals("京A12345", text(p, R.id.tv_car_num));
		type(p, R.id.et_delivery_code2, "lisi");
		click(p, R.id.tv_enter2);
		assertEquals("李四", text(p, R.id.tv_drivername));
		assertEquals("", text(p, R.id.et_delivery_code2));
		type(p, R.id.et_hour, "2");
		type(p, R.id.et_min, "30");

		// 别的设备已装走该批次：提交被拒，界面和装车列表都留着
		batch("PC002").addProperty("Status", "loaded");
		click(p, R.id.btn_submit);
		assertEquals("批次PC002不能装车", toast());
		assertFalse(p.isFinishing());
		assertEquals(2, rows(up).getCount());

		batch("PC002").addProperty("Status", "waiting");
		click(p, R.id.btn_submit);
		assertTrue(p.isFinishing());
		assertEquals("T01", batch("PC002").get("TruckId").getAsString());
		assertEquals(102, batch("PC002").get("DriverUserId").getAsInt());
		assertEquals("loaded", batch("PC001").get("Status").getAsString());
		assertEquals(0, rows(up).getCount());

		// 下一车重新开始：不带上一车的承运商（未选承运商时再扫也不按它查），已扫描从头数
		scan(up, "PC003");
		scan(up, "PC005");
		assertEquals(2, rows(up).getCount());
		assertEquals("2", text(up, R.id.tv_have_scan_count));
	}

	@Test
	public void unloadCountsLoadedBatches() {
		DownCarActivity d = start(DownCarActivity.class);
		type(d, R.id.et_batch_code, "PC001");
		click(d, R.id.unload_car_btn);
		assertEquals("该批次未装车", toast());
		type(d, R.id.et_batch_code, "PC004");
		click(d, R.id.unload_car_btn);
		assertEquals("1", text(d, R.id.tv_unload_car_count));
		assertEquals("unloaded", batch("PC004").get("Status").getAsString());
		assertEquals(11, batch("PC004").get("UnloadStationId").getAsInt());
		type(d, R.id.et_batch_code, "PC004");
		click(d, R.id.unload_car_btn);
		assertEquals("1", text(d, R.id.tv_unload_car_count));

		// 计数保存在 unload_car_count 里，重开界面仍在；确认后清零
		DownCarActivity d2 = start(DownCarActivity.class);
		assertEquals("1", text(d2, R.id.tv_unload_car_count));
		click(d2, R.id.tv_clear_unload_car_count);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("0", text(d2, R.id.tv_unload_car_count));
		assertEquals(0, d2.getSharedPreferences("unload_car_count", 0).getInt("count", 0));
	}
}
