package com.melraren.runningfish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.igexin.sdk.PushManager;
import com.melraren.runningfish.activity.*;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.utils.CodeUtil;
import com.melraren.runningfish.utils.EncryptUtils;
import com.melraren.runningfish.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 启动、登录、首页、消息、找回密码、设置、我的数据，经真实界面对备用后端。 */
public class AccountTest extends AppTestBase {

	@Test
	public void welcomeWithoutSavedUserOpensLogin() {
		assertEquals(LoginActivity.class.getName(), started(start(WelcomeActivity.class)));
	}

	@Test
	public void welcomeAutoLoginsSavedUserAndStoresClientId() throws Exception {
		UserInfo user = loginAs("zhangsan");
		user.password = "123456";
		user.autoLogin = true;
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app().getFilesDir(), "user")));
		out.writeObject(user);
		out.close();
		// 应答里的用户没有站点：回到登录页，不停在启动页
		server.find("Users", "UserId", 101).addProperty("DeptId", 0);
		assertEquals(LoginActivity.class.getName(), started(start(WelcomeActivity.class)));
		server.find("Users", "UserId", 101).addProperty("DeptId", 11);
		// 个推把 clientid 交给应用的接收器
		app().sendBroadcast(new Intent("com.igexin.sdk.action.com.melraren.runningfish").putExtra("action", 10002)
				.putExtra("clientid", "cid-7"));
		assertEquals(HomeActivity.class.getName(), started(start(WelcomeActivity.class)));
		settle();
		assertTrue(server.served.contains("pms/login/loginfordistribution"));
		assertEquals("cid-7", server.find("Users", "UserId", 101).get("ClientId").getAsString());
	}

	@Test
	public void loginChecksNameAndPassword() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("请输入登录帐号！", toast());
		assertTrue(server.served.isEmpty());
		type(login, R.id.et_user, "zhangsan");
		type(login, R.id.et_password, "111111");
		click(login, R.id.btn_login);
		assertEquals("用户名或密码错误", toast());
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(101, app().user.userId);
		assertEquals("zhangsan", app().user.userNameForm);
		assertTrue(server.served.contains("other/common/updateclientid"));
	}

	@Test
	public void loginOfUserInTwoDistributionsPicksOne() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_user, "zhaoliu");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		assertTrue(shown(login, R.id.ll_choose_distribution));
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner_distributions);
		assertEquals(3, spinner.getCount());
		spinner.setSelection(2);
		settle();
		click(login, R.id.btn_login);
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(202, app().user.userId);
		assertEquals("XM", app().user.distributionCode);
	}

	@Test
	public void homeLoadsBasicDataAdvertsBadgeAndOpensEachScreen() {
		loginAs("zhangsan");
		HomeActivity home = start(HomeActivity.class);
		assertEquals(2, app().data.refuseReasons.size());
		assertEquals(3, app().data.deliveryMen.size());
		assertEquals(3, app().data.stationsInfos.size());
		assertTrue(new File(app().getFilesDir(), "basic_data").exists());
		assertTrue(new File(app().getFilesDir(), "provinces").exists());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_adver_point)).getChildCount());
		assertTrue(shown(home, R.id.tv_message_count));
		assertTrue(server.served.contains("ad/1.png"));
		int[] ids = { R.id.tv_to_select, R.id.up_car, R.id.down_car, R.id.enter_station, R.id.exit_station,
				R.id.translate_station, R.id.shake_send, R.id.rl_order_phone, R.id.btn_receive_activity,
				R.id.today_xiaomi, R.id.message, R.id.ll_myself };
		Class<?>[] screens = { QueryActivity.class, UpCarActivity.class, DownCarActivity.class,
				IntoStationActivity.class, OutStationActivity.class, TurnStationActivity.class,
				ShakeDeliveryActivity.class, OrderCallPhoneActivity.class, ReceiveActivity.class,
				TodayXiaoMiActivity.class, MyMessageActivity.class, MyselfActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		click(home, R.id.sign_get);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_more).performClick();
		assertEquals(NewSignGetActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void homeShowsASingleAdvertOrNone() {
		loginAs("zhangsan");
		server.list("Adverts").remove(2);
		server.list("Adverts").remove(1);
		HomeActivity home = start(HomeActivity.class);
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.ll_adver_point)).getChildCount());
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.vp_adver);
		assertEquals(2, pager.getChildCount());
		assertNotSame(pager.getChildAt(0), pager.getChildAt(1)); // 当前页和下一页各有一张图
		server.list("Adverts").remove(0);
		home = start(HomeActivity.class);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_adver_point)).getChildCount());
	}

	@Test
	public void readMessagesStayRead() {
		loginAs("zhangsan");
		MyMessageActivity messages = start(MyMessageActivity.class);
		assertEquals("未读：2", text(messages, R.id.tv_total_num));
		ListView list = (ListView) messages.findViewById(R.id.lv_msg);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		settle();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		settle();
		assertEquals(1, server.served.stream().filter(p -> p.equals("other/common/setmessagehasread")).count());
		assertTrue(server.find("Messages", "MessageId", 1).get("HasRead").getAsBoolean());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		settle();
		assertEquals(MyTaskActivity.class.getName(), next(messages).getComponent().getClassName());
		assertEquals("未读：0", text(start(MyMessageActivity.class), R.id.tv_total_num));
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class,
				new Intent(app(), ForgetPasswordActivity.class).putExtra("userName", "nobody"));
		type(forget, R.id.et_code_str, "0000");
		click(forget, R.id.btn_forget_next);
		assertEquals("验证码错误，请重新输入", toast());
		assertTrue(server.served.isEmpty());
		type(forget, R.id.et_code_str, CodeUtil.getInstance().getCode());
		click(forget, R.id.btn_forget_next);
		assertEquals("用户编号不存在，请重新输入！", toast());
		type(forget, R.id.et_user_name, "zhangsan");
		type(forget, R.id.et_code_str, CodeUtil.getInstance().getCode());
		click(forget, R.id.btn_forget_next);
		ValidateActivity validate = start(ValidateActivity.class, next(forget));
		assertEquals("13800000001", text(validate, R.id.etPhone));
		click(validate, R.id.btn_validate);
		// 验证码由服务器核对：错的验证码改不了密码
		type(validate, R.id.etValidate, "000000");
		click(validate, R.id.rlNextUpdate);
		UpdatePwdActivity update = start(UpdatePwdActivity.class, next(validate));
		type(update, R.id.et_new_password, "654321");
		type(update, R.id.et_new_password2, "654321");
		click(update, R.id.btnConfirm);
		assertEquals("验证码输入错误，请重新输入", toast());
		assertEquals(EncryptUtils.md5("123456"), server.find("Users", "UserId", 101).get("Password").getAsString());
		type(validate, R.id.etValidate, server.find("Users", "UserId", 101).get("CheckCode").getAsString());
		click(validate, R.id.rlNextUpdate);
		update = start(UpdatePwdActivity.class, next(validate));
		assertEquals("101", text(update, R.id.tv_update_userid));
		type(update, R.id.et_new_password, "654321");
		type(update, R.id.et_new_password2, "654321");
		click(update, R.id.btnConfirm);
		assertEquals(EncryptUtils.md5("654321"), server.find("Users", "UserId", 101).get("Password").getAsString());
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_user, "zhangsan");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("用户名或密码错误", toast());
		type(login, R.id.et_password, "654321");
		click(login, R.id.btn_login);
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void settingsSwitchVersionUpdateAndLogout() throws Exception {
		loginAs("zhangsan");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		SettingActivity setting = start(SettingActivity.class);
		assertEquals("仅在WiFi下上传图片", text(setting, R.id.tv_switch));
		click(setting, R.id.mTogBtn);
		assertFalse(SPUtils.getBooleanPreference(app(), "setting", "wifi", true));
		assertEquals("在WiFi和数据网络下上传图片", text(setting, R.id.tv_switch));
		click(setting, R.id.btn_version_message);
		assertEquals("1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(setting, R.id.btn_check_update);
		assertEquals("当前已是最新版本", toast());
		click(setting, R.id.btn_cancel_account);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, app().user.userId);
		assertNull(new ObjectInputStream(new FileInputStream(new File(app().getFilesDir(), "user"))).readObject());
		Field pushOn = PushManager.class.getDeclaredField("pushOn");
		pushOn.setAccessible(true);
		assertFalse(pushOn.getBoolean(PushManager.getInstance()));
		home.newIntent(next(setting));
		assertEquals(LoginActivity.class.getName(), next(home.get()).getComponent().getClassName());
	}

	@Test
	public void myFiguresFollowDeliveries() {
		loginAs("zhangsan");
		MyselfActivity myself = start(MyselfActivity.class);
		assertEquals("1单", text(myself, R.id.tv_sign_num));
		assertEquals("3单", text(myself, R.id.tv_single_volume));
		assertEquals("59.9元", text(myself, R.id.tv_real_amount));
		assertEquals("5分", text(myself, R.id.tv_average_score));
		click(myself, R.id.tv_my_order);
		Intent toOrders = next(myself);
		// 一单拒收、一单应退 15 元的妥投之后
		server.find("Waybills", "DeliverCode", "RF1000005").addProperty("Status", "refused");
		server.find("Waybills", "DeliverCode", "RF1000006").addProperty("Status", "signed");
		MyOrderActivity orders = start(MyOrderActivity.class, toOrders);
		assertEquals("2单", text(orders, R.id.tv_order_num_today_finished));
		assertEquals("1单", text(orders, R.id.tv_order_num_rejection_today));
		assertEquals("0单", text(orders, R.id.tv_order_num_wait_return_today));
		assertEquals("59.9元", text(orders, R.id.tv_cash_num_received_actual));
		assertEquals("15.0元", text(orders, R.id.tv_cash_num_refund_actual));
	}

	/** 界面接着启动的界面的类名；启动页在线程里睡 500 ms 后才跳转 */
	private String started(Activity activity) {
		for (int i = 0; i < 30; i++) {
			settle();
			Intent next = next(activity);
			if (next != null) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}
}
