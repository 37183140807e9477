package com.melraren.runningfish.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.Baidu_Lng_lat;
import com.melraren.runningfish.bean.FailureUploadBaidu;
import com.melraren.runningfish.bean.RequestUploadCoordinate;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.TimeUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 坐标采集服务：定时定位，存入数据库，并把库中的坐标上传
 */
public class RfCollectionCoordinateService extends Service {
	private static final String TAG = "RfCollectionCoordinateService";
	private static final String URL = "https://api.example/api/Other/Common/UploadCoordinate";
	private static final int SCAN_SPAN = 60 * 1000;// 采集间隔1分钟
	private LocationClient locationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				Baidu_Lng_lat baidu = new Baidu_Lng_lat();
				baidu.guid = UUID.randomUUID().toString();
				baidu.collectionTime = new SimpleDateFormat(TimeUtils.ORA_DATE_SIMPLE_TIMES_FORMAT).format(new Date());
				baidu.baiduLng = String.valueOf(location.getLongitude());
				baidu.baiduLat = String.valueOf(location.getLatitude());
				DBHelper.getInstance(getApplicationContext()).saveRfCollectionCoordinate(baidu);
				upload();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	public void onDestroy() {
		locationClient.stop();
		super.onDestroy();
	}

	/**
	 * 上传库中所有坐标：删除已接收的；服务器校验不通过的也删除，其余失败的留待下次上传
	 */
	private void upload() {
		final List<Baidu_Lng_lat> list = DBHelper.getInstance(getApplicationContext()).selectBaidu();
		if (list == null || list.isEmpty()) {
			return;
		}
		RequestUploadCoordinate rq = new RequestUploadCoordinate();
		rq.initUser(((RunningFishApplication) getApplication()).user);
		rq.coordinates = list;
		HttpUtils.getInstance().post(URL, rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				if (t == null || t.mobileHead == null || TextUtils.isEmpty(t.mobileHead.code)) {
					return;
				}
				if (!"AX_001".equals(t.mobileHead.code)) {
					LogUtils.i(TAG, "上传坐标失败：" + t.mobileHead.message);
					return;
				}
				List<FailureUploadBaidu> failures = null;
				try {
					String failStr = JsonUtils.getJsonString(t.mobileBodyStr, "FailureUploadBaidus");
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					failures = gson.fromJson(failStr, new TypeToken<ArrayList<FailureUploadBaidu>>(){}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Set<String> failedGuids = new HashSet<String>();
				List<FailureUploadBaidu> rejected = new ArrayList<FailureUploadBaidu>();
				if (failures != null) {
					for (FailureUploadBaidu f : failures) {
						failedGuids.add(f.guid);
						if (f.failedCheck) {
							rejected.add(f);
						}
					}
				}
				List<Baidu_Lng_lat> accepted = new ArrayList<Baidu_Lng_lat>();
				for (Baidu_Lng_lat b : list) {
					if (!failedGuids.contains(b.guid)) {
						accepted.add(b);
					}
				}
				DBHelper db = DBHelper.getInstance(getApplicationContext());
				db.deleteBaidu_Lat_Lng(accepted);
				db.deleteBaidu_Lat_Lng_for_guid(rejected);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.i(TAG, "上传坐标失败：" + strMsg);
			}
		}, false);
	}
}
