package com.melraren.runningfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.db.DBHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend once, resets it before each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer();
		}
		server.reset();
		// DBHelper 是进程内单例，每个测试的应用有自己的库
		ReflectionHelpers.setStaticField(DBHelper.class, "dbHelper", null);
		// 扫描页面的提示音：让 Robolectric 的 MediaPlayer 接受任何声音文件
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		System.setProperty("runningfish.server", server.url());
	}

	protected RunningFishApplication app() {
		return (RunningFishApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs a seed user in as the app keeps it after a login: the reply's UserInfo in app.user. */
	protected UserInfo loginAs(String userCode) {
		UserInfo user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(server.find("Users", "UserCode", userCode), UserInfo.class);
		user.userNameForm = userCode;
		app().user = user;
		return user;
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until the backend has answered and the app has handled every reply. */
	/** 列表滚到 row 后停下 stops 次，不等回复 */
	protected void stopScrollAt(ListView list, int row, int stops) {
		list.setSelection(row);
		settle();
		for (int i = 0; i < stops; i++) {
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	protected void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		int seen = -1;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			int now = server.served.size();
			if (server.active() == 0 && now == seen && shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			seen = now;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Home (which loads and stores the basic data) opens the screen behind the given menu entry. */
	protected Intent fromHome(int id) {
		Activity home = start(com.melraren.runningfish.activity.HomeActivity.class);
		click(home, id);
		return next(home);
	}

	protected JsonObject waybill(String deliverCode) {
		return server.find("Waybills", "DeliverCode", deliverCode);
	}

	protected void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		settle();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one started last, or null. */
	protected Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
