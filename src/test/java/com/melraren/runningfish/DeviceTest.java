package com.melraren.runningfish;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melraren.runningfish.activity.*;
import com.melraren.runningfish.bean.Baidu_Lng_lat;
import com.melraren.runningfish.bean.UploadImage;
import com.melraren.runningfish.bean.UploadModle;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.print.myprint.BtConfigActivity;
import com.melraren.runningfish.service.PhotoUpLoadService;
import com.melraren.runningfish.service.RfCollectionCoordinateService;
import com.melraren.runningfish.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 妥投拍照、照片上传、坐标采集、推送、蓝牙打印、扫码付，经真实代码对备用后端和 Robolectric 的设备。 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTestBase {

	private static final String PRINTER = "00:11:22:33:44:55";

	@Test
	public void deliveryPhotoIsSavedWithLogoAndFixAndQueued() throws Exception {
		loginAs("zhangsan");
		fixAt(39.9087, 116.46);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.btn_receive_activity);
		PhotoUpLoadActivity photo = start(PhotoUpLoadActivity.class, next(setting));
		click(photo, R.id.btn_commit);
		assertEquals("您忘了拍照呦", toast());
		click(photo, R.id.iv_take_photo);
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = jpeg(new File(app().getCacheDir(), "camera.jpg"), Color.RED);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		settle();
		assertEquals("拍照经纬度：116.46,39.9087", toast());
		click(photo, R.id.btn_commit);

		File saved = new File(Environment.getExternalStorageDirectory(), "Runningfish/photo/12345678910.jpg");
		assertFalse(shot.exists());
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(Color.BLUE, nearest(b.getPixel(24, 24)));
		assertEquals(Color.RED, nearest(b.getPixel(b.getWidth() - 5, b.getHeight() - 5)));
		UploadModle queued = DBHelper.getInstance(app()).getUploadDatas().get(0);
		assertEquals("12345678910", queued.getWaybillNumber());
		assertEquals(saved.getPath(), queued.getLocal_path().get(0).getLocal_path());
		assertEquals("39.9087", queued.getLatitude());
		assertEquals("116.46", queued.getLongitude());
		assertEquals(PhotoUpLoadService.class.getName(), lastStartedService().getComponent().getClassName());
		assertTrue(photo.isFinishing());

		// 照片存不下（目录建不了）：不入队，页面留着
		saved.delete();
		saved.getParentFile().delete();
		assertTrue(saved.getParentFile().createNewFile());
		click(setting, R.id.btn_receive_activity);
		PhotoUpLoadActivity again = start(PhotoUpLoadActivity.class, next(setting));
		click(again, R.id.iv_take_photo);
		camera = shadowOf(again).getNextStartedActivityForResult().intent;
		shot = jpeg(new File(app().getCacheDir(), "camera.jpg"), Color.RED);
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		settle();
		click(again, R.id.btn_commit);
		assertEquals("您忘了拍照呦", toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void photosUploadOnWifiOnlyAndWhatTheServerHoldsIsDropped() throws Exception {
		loginAs("zhangsan");
		File first = queue("RF1000001", Color.RED);
		MyOrderActivity order = start(MyOrderActivity.class);
		assertEquals("1单", text(order, R.id.tv_photo_not_upload));
		ServiceController<PhotoUpLoadService> uploads = Robolectric.buildService(PhotoUpLoadService.class, lastStartedService())
				.create().startCommand(0, 1);
		PhotoUpLoadService service = uploads.get();
		tick(service);
		assertFalse("仅WiFi上传，手机网络下不传", server.served.contains("uploadfile/sign/uploadpics"));

		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		byte[] sent = Files.readAllBytes(first.toPath());
		// 上传未回复时定时又到：不重复上传
		((Handler) ReflectionHelpers.getField(service, "handler")).sendEmptyMessage(PhotoUpLoadService.MEESAGE_NEXT);
		tick(service);
		assertEquals(1, Collections.frequency(server.served, "uploadfile/sign/uploadpics"));
		JsonObject held = server.find("Photos", "WaybillNo", "RF1000001");
		assertArrayEquals(sent, Base64.getDecoder().decode(held.get("Data").getAsString()));
		assertEquals("101", held.get("CreateBy").getAsString());
		assertEquals("39.9", held.get("Latitude").getAsString());
		assertFalse(first.exists());
		assertEquals(0L, (long) DBHelper.getInstance(app()).getCount());

		// 同一单再传：后端退回"此单已上传"，记录和照片都不再留
		File second = queue("RF1000001", Color.GREEN);
		tick(service);
		assertFalse(second.exists());
		assertEquals(0L, (long) DBHelper.getInstance(app()).getCount());
		assertEquals(1, server.where("Photos", "WaybillNo", "RF1000001").size());
		assertArrayEquals(sent, Base64.getDecoder().decode(server.find("Photos", "WaybillNo", "RF1000001").get("Data").getAsString()));

		// 服务销毁：定时线程停下，网络广播注销
		Thread timer = ReflectionHelpers.getField(service, "myThread");
		uploads.destroy();
		timer.join(2000);
		assertFalse(timer.isAlive());
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	@Test
	public void coordinatesAreCollectedEveryMinuteAndUploaded() {
		loginAs("zhangsan");
		Baidu_Lng_lat noFix = new Baidu_Lng_lat();
		noFix.guid = "no-fix";
		noFix.collectionTime = "2026-12-17 08:00:00";
		noFix.baiduLng = noFix.baiduLat = "4.9E-324";
		DBHelper.getInstance(app()).saveRfCollectionCoordinate(noFix);
		fixAt(39.9087, 116.46);
		Robolectric.buildService(RfCollectionCoordinateService.class).create();
		settle();
		assertEquals(1, server.list("Coordinates").size());
		JsonObject kept = server.find("Coordinates", "UserId", 101);
		assertEquals("116.46", kept.get("BaiduLng").getAsString());
		assertEquals("39.9087", kept.get("BaiduLat").getAsString());
		assertTrue("收下的和校验不通过的都从库里删除", DBHelper.getInstance(app()).selectBaidu().isEmpty());

		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		settle();
		assertEquals(2, server.list("Coordinates").size());
		assertTrue(DBHelper.getInstance(app()).selectBaidu().isEmpty());
	}

	@Test
	public void pushStoresClientIdAndNotifiesMessages() {
		loginAs("zhangsan");
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", SPUtils.getStringPreference(app(), "rfd", "cid", null));
		start(HomeActivity.class);
		assertEquals("cid-42", server.find("Users", "UserId", 101).get("ClientId").getAsString());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"MessageType\":1}".getBytes()));
		assertTrue("没有详情不通知", shadowOf(nm).getAllNotifications().isEmpty());
		String data = "{\"MessageType\":1,\"Detials\":{\"Title\":\"新消息\",\"Message\":\"RF1000001 请今天派送\"}}";
		push(new Intent().putExtra("action", 10001).putExtra("payload", data.getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("RF1000001 请今天派送", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(data, open.getStringExtra("data"));
	}

	@Test
	public void testPrintSendsTheSampleWaybillToThePickedPrinter() throws Exception {
		BluetoothDevice printer = bondedPrinter();
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.btn_my_task);
		ActivityController<MyPrintActivity> screen = Robolectric.buildActivity(MyPrintActivity.class, next(setting)).setup();
		MyPrintActivity print = screen.get();
		click(print, R.id.btn_connect_printer);
		Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
		BtConfigActivity config = start(BtConfigActivity.class, pick);
		shadowOf((ListView) config.findViewById(R.id.lv_bt_devices)).performItemClick(0);
		assertTrue(config.isFinishing());
		shadowOf(print).receiveResult(pick, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
		settle();
		assertEquals("名称:JQ-341\r\n地址:" + PRINTER, text(print, R.id.btn_connect_printer));

		// Robolectric 里设备的串口 socket 只有一个：打印机收到的就是它的输出
		InputStream sink = shadowOf(socket(printer)).getOutputStreamSink();
		click(print, R.id.btn_print);
		String printed = readUntil(sink, "PRINT\r\n");
		assertTrue(printed, printed.startsWith("\0\0! 0 200 200 1040 1\r\nPAGE-WIDTH 600\r\nLINE 0 0 600 0 2\r\n"));
		assertTrue(printed, printed.contains("SETMAG 2 2\r\nSETBOLD 1\r\nUNDERLINE OFF\r\nTEXT 24 0 8 35 示例速运\r\nBARCODE 128 1 1 56 188 7 ab34567891234\r\n"));
		assertTrue(printed, printed.contains("TEXT 55 0 8 637 货物名称:\r\nTEXT 55 0 8 674 笔记本电脑\r\n"));
		assertTrue(printed, printed.endsWith("FORM\r\nPRINT\r\n"));

		// 关闭页面：断开监听随之注销
		screen.destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		}
	}

	@Test
	public void printScreenClosesWithoutBluetoothAndToastsAFailedConnect() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MyPrintActivity none = start(MyPrintActivity.class);
		assertEquals("本机没有找到蓝牙硬件或驱动！", toast());
		assertTrue(none.isFinishing());

		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		BluetoothSocket refused = socket(bondedPrinter());
		shadowOf(refused).setConnectException(new IOException("对方拒绝连接"));
		refused.close();
		MyPrintActivity print = start(MyPrintActivity.class);
		click(print, R.id.btn_connect_printer);
		Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
		shadowOf(print).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("Bluetooth Device Adrress", PRINTER).putExtra("Bluetooth Device Name", "JQ-341"));
		settle();
		assertEquals("连接打印机失败,请重新配对", toast());
		assertEquals("连接打印机", text(print, R.id.btn_connect_printer));
	}

	@Test
	public void payQrShowsTheTextWithTheLogo() throws Exception {
		String pay = "weixin://wxpay/bizpayurl?pr=RF1000001";
		QRActivity qr = start(QRActivity.class, new Intent(app(), QRActivity.class).putExtra("qr", pay));
		Bitmap b = ((BitmapDrawable) qr.findViewById(R.id.iv_qr).getBackground()).getBitmap();
		int[] px = new int[400 * 400];
		b.getPixels(px, 0, 400, 0, 0, 400, 400);
		assertEquals("中间是图标", Color.BLUE, nearest(px[200 * 400 + 200]));
		assertEquals(pay, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(400, 400, px)))).getText());
	}

	private void fixAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static File jpeg(File file, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** 拍好的照片存进待上传表，如拍照页提交时那样 */
	private File queue(String deliverCode, int color) throws IOException {
		File f = jpeg(new File(app().getFilesDir(), deliverCode + "-" + color + ".jpg"), color);
		UploadImage image = new UploadImage();
		image.setKey(deliverCode);
		image.setLocal_path(f.getPath());
		DBHelper.getInstance(app()).saveUploadInfo(new UploadModle("妥投拍照上传", deliverCode,
				new ArrayList<UploadImage>(Collections.singletonList(image)), "39.9", "116.4"));
		return f;
	}

	/** 上传服务的定时线程每 15 秒发给它的 handler 的那条消息 */
	private void tick(PhotoUpLoadService service) {
		((Handler) ReflectionHelpers.getField(service, "handler")).sendEmptyMessage(PhotoUpLoadService.MEESAGE_NEXT);
		settle();
	}

	private Intent lastStartedService() {
		Intent last = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			last = i;
		}
		return last;
	}

	private void push(Intent intent) {
		app().sendBroadcast(intent.setAction("com.igexin.sdk.action.com.melraren.runningfish"));
		settle();
	}

	private BluetoothDevice bondedPrinter() {
		shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
		shadowOf(device).setName("JQ-341");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	private static BluetoothSocket socket(BluetoothDevice device) throws IOException {
		return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** 读打印机收到的字节（GBK），直到以 end 结尾；打印在后台线程里写 */
	private static String readUntil(InputStream in, String end) throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		long deadline = System.currentTimeMillis() + 10000;
		while (!new String(got.toByteArray(), "GBK").endsWith(end) && System.currentTimeMillis() < deadline) {
			int n = in.available();
			if (n > 0) {
				byte[] buf = new byte[n];
				got.write(buf, 0, in.read(buf));
			} else {
				Thread.sleep(20);
			}
		}
		return new String(got.toByteArray(), "GBK");
	}

	/** 最接近的纯色：红、绿、蓝、黑、白（JPEG 会让颜色略有偏差） */
	private static int nearest(int c) {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE };
		int best = 0;
		for (int i = 1; i < colors.length; i++) {
			if (distance(c, colors[i]) < distance(c, colors[best])) {
				best = i;
			}
		}
		return colors[best];
	}

	private static int distance(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
	}
}
