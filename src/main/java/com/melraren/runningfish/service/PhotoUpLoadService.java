/*
 * Uploads queued signing photos, one record at a time. Each UploadModle holds a waybill number,
 * coordinates and a list of local images with keys, and is persisted through DBHelper. A
 * background thread posts MEESAGE_NEXT every 15 seconds; the handler reloads listData from the
 * database when it is empty and calls doNext when no request is in flight. doNext sends the first
 * record only if the "wifi" preference allows the current network, read from netWorkType, which
 * the connectivity receiver keeps up to date. The response callbacks delete files and database
 * rows on full success, rewrite the row on partial success, and then drop the record from listData
 * and clear isUploading.
 */
package com.melraren.runningfish.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.UploadImage;
import com.melraren.runningfish.bean.UploadModle;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.net.AsyncHttpClient;
import com.melraren.runningfish.net.AsyncHttpResponseHandler;
import com.melraren.runningfish.net.RequestParams;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.TelephoneNetWorkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传服务，定时从数据库提取数据上传
 * 
 * 
 */
public class PhotoUpLoadService extends Service {

	/**
	 * Started in onCreate and recreated in onStart if it is null.
	 */
	private MyThread myThread;
	public static final int MEESAGE_NEXT = 1;
	public static final int SAVE_MESSAGE = 1;
	private NetWorkBroadcastReciver myReciver;
	/**
	 * In-memory queue whose head is uploaded; it is refilled from the database only when it is
	 * empty, so records saved meanwhile wait until it drains.
	 */
	private List<UploadModle> listData = new ArrayList<UploadModle>();
	/**
	 * Starts at 1 and changes only when a connectivity broadcast arrives; doNext compares it with
	 * NETWORK_WIFI.
	 */
	private int netWorkType = 1;
	private String WaybillNo = "";
	private UploadModle singleModle = null;
	/**
	 * Set just before the post in uploadMorePhotos and cleared in both of its callbacks; the
	 * handler skips doNext while it is true.
	 */
	private boolean isUploading = false;// 正在上传，等回复后再传下一条

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {// 启动的时候
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {// 绑定的时候。
		return null;
	}

	@Override
	public void onCreate() {
		// The receiver is registered before the thread starts, so a network change during the
		// first 15-second sleep is already recorded.
		initReciver();

		// 启动线程
		myThread = new MyThread(handler);
		myThread.start();
	}

	@Override
	public void onDestroy() {
		try {
			// Interrupting makes the thread's sleep throw, which breaks its loop.
			myThread.interrupt();
			myThread.stop();
			myThread = null;
		} catch (Exception e) {

		}

		if (myReciver != null) {
			unregisterReceiver(myReciver);
		}
		netWorkType = TelephoneNetWorkUtils.getNetWorkType(this);
		Log.e("PhotoUpLoadService", "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("PhotoUpLoadService", "onStart");
		Log.e("onStart  getCount", DBHelper.getInstance(this).getCount() + "");
		// 启动线程
		try {
			if (myThread == null) {
				myThread = new MyThread(handler);
				myThread.start();
			}
		} catch (Exception e) {

		}

		// Without an intent nothing is queued or loaded here.
		if (intent != null) {

			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("uploadModle")) {
				UploadModle uploadModle = (UploadModle) bundle
						.getSerializable("uploadModle");
				Log.e("onStart", uploadModle.getWaybillNumber() + "");
				if (uploadModle.getLocal_path() != null
						&& uploadModle.getLocal_path().size() > 0) {
					Toast.makeText(
							PhotoUpLoadService.this,
							"uploadModle.getLocal_path().size() + :"
									+ uploadModle.getLocal_path().size(), Toast.LENGTH_SHORT);
				}
				// The record is written to the database first; listData is reloaded only when
				// empty, so this record is sent either now or after the current queue drains.
				if (uploadModle != null) {
					DBHelper.getInstance(this).saveUploadInfo(uploadModle);
					if (listData == null || listData.size() <= 0) {
						// 加载数据
						listData = DBHelper.getInstance(this).getUploadDatas();
					}
				}
			} else {
				// 加载数据
				if (listData == null || listData.size() <= 0) {
					listData = DBHelper.getInstance(this).getUploadDatas();
				}
			}
		}

	}

	/**
	 * The "wifi" preference defaults to true, meaning Wi-Fi only: with it true and netWorkType not
	 * equal to NETWORK_WIFI, nothing is sent even when mobile data is up. The record stays at
	 * index 0 until a callback removes it.
	 */
	private void doNext() {
		Log.e("doNext", "start");
		boolean isOpen = SPUtils.getBooleanPreference(PhotoUpLoadService.this,
				"setting", "wifi", true);
		/**
		 * 判断是否仅在wifi下上传
		 */
		if (isOpen) {
			if (listData != null && listData.size() != 0
					&& netWorkType == TelephoneNetWorkUtils.NETWORK_WIFI) {
				uploadMorePhotos(listData.get(0));
				Log.e("doNext", "yes");
			}
		} else {
			if (listData != null && listData.size() != 0
					&& TelephoneNetWorkUtils.isNetAvailable(getApplicationContext())) {
				uploadMorePhotos(listData.get(0));
				Log.e("doNext", "yes");
			}

		}

	}

	/**
	 * 设置网络状态发生变化的监听器
	 */
	private void initReciver() {
		// Connectivity changes update netWorkType and may preload listData.
		myReciver = new NetWorkBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(myReciver, intentFilter);
	}

	/**
	 * Posts to the sign endpoint; code AW_001 deletes the database row. Unlike uploadMorePhotos it
	 * leaves isUploading untouched and deletes no image files.
	 */
	private void upload(final UploadModle modle) {
		Log.e("开始上传", modle.getWaybillNumber() + "\n" + modle.getLocal_path());
		AsyncHttpClient client = new AsyncHttpClient();
		RunningFishApplication app = (RunningFishApplication) getApplication();

		// Each value is concatenated with "", so a null becomes the text "null" rather than an
		// absent field.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("WaybillNo", modle.getWaybillNumber() + "");
		maps.put("CreateBy", app.user.userId + "");
		maps.put("StationId", app.user.deptId + "");
		maps.put("SignPicLongitude", modle.getLongitude() + "");
		maps.put("SignPicLatitude", modle.getLatitude() + "");
		RequestParams requestParams = new RequestParams(maps);
		// Each image is added under its own key; a missing file is logged and skipped, and the
		// request is still sent with the rest.
		if (modle.getLocal_path() != null && modle.getLocal_path().size() > 0) {
			for (int i = 0; i < modle.getLocal_path().size(); i++) {
				try {
					requestParams.put(modle.getLocal_path().get(i).getKey(),
							new File(modle.getLocal_path().get(i)
									.getLocal_path()));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}

		client.post(this, "https://upload.example/api/uploadfile/Sign/SignUploadFile", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String reuslt = new String(responseBody);
						Log.e("onSuccess", reuslt + "");

						try {
							JSONObject jsonObject = new JSONObject(reuslt);
							if (jsonObject != null
									&& jsonObject.has("MobileHead")
									&& jsonObject.getJSONObject("MobileHead")
											.getString("Code")
											.equals("AW_001")) {

								Log.e("上传", "AW_001");
								Log.e("图片对应运单号", modle.getWaybillNumber() + "");

									Log.e("将要删除的图片地址", "" + modle.getLocal_path());
									DBHelper.getInstance(PhotoUpLoadService.this)
									.deleteUploadData(modle.getWaybillNumber());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						listData.remove(modle);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("onFailure", statusCode + "");
						listData.remove(modle);
					}
				});

	}
	
	private void uploadMorePhotos(final UploadModle modle) {
		Log.e("开始上传", modle.getWaybillNumber() + "\n" + modle.getLocal_path());
		AsyncHttpClient client = new AsyncHttpClient();
		RunningFishApplication app = (RunningFishApplication) getApplication();

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("WaybillNo", modle.getWaybillNumber() + "");
		maps.put("CreateBy", app.user.userId + "");
		maps.put("StationId", app.user.deptId + "");
		maps.put("SignPicLongitude", modle.getLongitude() + "");
		maps.put("SignPicLatitude", modle.getLatitude() + "");
		RequestParams requestParams = new RequestParams(maps);
		if (modle.getLocal_path() != null && modle.getLocal_path().size() > 0) {
			for (int i = 0; i < modle.getLocal_path().size(); i++) {
				try {
					requestParams.put(modle.getLocal_path().get(i).getKey(),
							new File(modle.getLocal_path().get(i)
									.getLocal_path()));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Set before posting, so ticks arriving while the request runs do not start a second
		// upload.
		isUploading = true;
		client.post(this, "https://upload.example/api/uploadfile/Sign/UploadPics", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String reuslt = new String(responseBody);
						Log.e("onSuccess", reuslt + "");

						//AW_008   全部上传成功  AW_007  部分上传失败
						try {
							// The decision rests on the Code field inside MobileHead; any other
							// code leaves the database untouched.
							JSONObject jsonObject = new JSONObject(reuslt);
							if (jsonObject != null
									&& jsonObject.has("MobileHead")
									&& jsonObject.getJSONObject("MobileHead")
											.getString("Code")
											.equals("AW_008")) {

								Log.e("上传", "AW_008");
								Log.e("图片对应运单号", modle.getWaybillNumber() + "");
								try {
									// Files are deleted before the database row; a failure while
									// deleting files is swallowed, so the row is still removed.
									for (int i = 0; i < modle.getLocal_path().size(); i++) {
									Log.e("将要删除的图片地址", ""
											+ modle.getLocal_path().get(i)
													.getLocal_path());
									Boolean isDeleted = new File(modle
											.getLocal_path().get(i)
											.getLocal_path()).delete();
									Log.e("删除图片", isDeleted+"");
									}
								} catch (Exception e) {
								}
									
									DBHelper.getInstance(PhotoUpLoadService.this)
									.deleteUploadData(modle.getWaybillNumber());
							} else if (jsonObject != null
									&& jsonObject.has("MobileHead")
									&& jsonObject.getJSONObject("MobileHead")
											.getString("Code")
											.equals("AW_007")) {//部分上传失败
								Log.e("部分失败", "");
								
								//判断MobileBody
								  if(jsonObject.has("MobileBody")){
									  // Collects the Property keys of entries whose Message equals
									  // the text checked below; those images are then treated as
									  // done and removed locally.
									  List<UploadImage> imagesfailed = new ArrayList<UploadImage>();
									 
									  try {
										  JSONArray jsonArray = jsonObject.getJSONObject("MobileBody").getJSONArray("Datas");
										  if(jsonArray!=null && jsonArray.length()!=0){
											  
											  for(int i=0;i<jsonArray.length();i++){
												 JSONObject obj =  jsonArray.getJSONObject(i);
												 String message = obj.getString("Message");
												 if (message.equals("此单已上传")) {
													 UploadImage UploadImage = new UploadImage();
													 UploadImage.setKey(obj.getString("Property"));
													 imagesfailed.add(UploadImage);
												}
											  }
										  }
									  } catch (Exception e) {
									}
									  
									  // If nothing matched, the database row stays as it was, and
									  // the record is retried after the next reload.
									  if (imagesfailed==null || imagesfailed.size()<=0) {
										  
									}else{
										//存在部分上传成功
										if (modle.getLocal_path() != null && modle.getLocal_path().size() > 0) {
											
											for (int i = 0; i < imagesfailed.size(); i++) {
												if (modle.getLocal_path() != null && modle.getLocal_path().size() > 0) {
													//删除图片文件
													UploadImage failed = imagesfailed.get(i);
													// After remove, j-- keeps the index on the element
													// that moved into slot j. Example: paths [A, B, C]
													// with B matching at j=1: B is removed, j drops to
													// 0, the loop raises it to 1, and C is checked next.
													for (int j = 0; j < modle.getLocal_path().size(); j++) {
														if (failed.getKey().equals(modle.getLocal_path().get(j).getKey())) {
															Boolean isOK =  new File(modle.getLocal_path().get(j).getLocal_path()).delete();
															modle.getLocal_path().remove(j--);
														}
													}
												}
											}
											//只存部分数据
											DBHelper.getInstance(PhotoUpLoadService.this).deleteUploadData(modle.getWaybillNumber());
											if (modle.getLocal_path()!=null && modle.getLocal_path().size()>0) {
												DBHelper.getInstance(PhotoUpLoadService.this).saveUploadInfo(modle);
											}
											
										}
									}
									  
								  }
								 
							
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The record leaves listData whatever the outcome; once the list is empty
						// the next tick reloads it from the database, so records still stored are
						// retried.
						listData.remove(modle);
						isUploading = false;

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("onFailure", statusCode + "");
						listData.remove(modle);
						isUploading = false;
					}
				});

	}

	/**
	 * 定时监听
	 * 
	 * 
	 */
	public class MyThread extends Thread {

		private Handler handler;
		/**
		 * Interval between polling ticks; it also sets how soon after start the first upload can
		 * happen.
		 */
		private static final long ACCOUNT_REMIND_PERIOD = 15000;// 15秒

		MyThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(ACCOUNT_REMIND_PERIOD);
					handler.sendEmptyMessage(MEESAGE_NEXT);
				} catch (InterruptedException e) {
					// 被中断即结束线程
					break;
				}

			}

		}
	}

	/**
	 * 网络状态发生变化
	 * 
	 * 
	 */
	class NetWorkBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refills listData only when it is empty and only when the network fits the
			// preference; the upload itself still waits for the next tick.
			if (intent.getAction()
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				netWorkType = TelephoneNetWorkUtils
						.getNetWorkType(context);
				Log.e("当前网络类型", netWorkType + "");
				/**
				 * 网络状态变化加载数据
				 */
				boolean isOpen = SPUtils.getBooleanPreference(
						PhotoUpLoadService.this, "setting",
						"wifi", true);
				/**
				 * 仅wifi上传时需要wifi网络，否则只需要有网即可以加载
				 */
				if (isOpen) {

					if (TelephoneNetWorkUtils.NETWORK_WIFI == netWorkType) {
						if (listData == null || listData.size() <= 0) {
							listData = DBHelper.getInstance(
									PhotoUpLoadService.this).getUploadDatas();
						}
					}

				} else {
					if (TelephoneNetWorkUtils
							.isNetAvailable(PhotoUpLoadService.this)) {
						if (listData == null || listData.size() <= 0) {
							listData = DBHelper.getInstance(
									PhotoUpLoadService.this).getUploadDatas();
						}

					}
				}
			}
		}

	}

	/**
	 * 轮询事件
	 */
	private Handler handler = new Handler() {

		// Runs on the thread whose looper the handler captured when the service was created, so
		// listData and isUploading are read and written there as well as in the callbacks.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEESAGE_NEXT:// 1.从本地数据库加载待上传数据并上传
				Log.e("handleMessage", "再次请求");
				if (listData == null || listData.size() <= 0) {
					listData = DBHelper.getInstance(
							PhotoUpLoadService.this).getUploadDatas();
				}
				// The isUploading check stops a new upload from starting while a response is still
				// pending.
				if (listData != null && listData.size() > 0 && !isUploading) {
					doNext();
				} else {
					Log.e("run", "listData is null");
				}

				break;

			default:
				break;
			}

		};

	};

}
