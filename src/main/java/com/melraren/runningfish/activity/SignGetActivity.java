package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.RequestMoreOrderInfo;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 签收/拒收/滞留：一单或多单（单号以换行、逗号或空格分隔）
 */
public class SignGetActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_SCAN = 10;
	// 0 签收，1 拒收，2 滞留
	private static final String[] INFO_PATHS = { "getsigninfolist", "getrefuseinfolist", "getremaininfolist" };
	private static final String[] INFO_CODES = { "AY_009", "BA_008", "AZ_008" };
	private static final String[] INFO_KEYS = { "moreWaybillSignInfo", "waybillRefuseInfo", "waybillRemainInfo" };
	private static final Class<?>[] SCREENS = { MoreOrderSignActivity.class, MoreOrderRefuseActivity.class,
			MoreOrderRemainActivity.class };

	private EditText et_deliver_code;
	private String latitude;
	private String longitude;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_get);
		initTitle("签收");
		et_deliver_code = (EditText) findViewById(R.id.et_deliver_code);
		findViewById(R.id.iv_scan_btn).setOnClickListener(this);
		findViewById(R.id.tv_sign_btn).setOnClickListener(this);
		findViewById(R.id.tv_refuse_btn).setOnClickListener(this);
		findViewById(R.id.tv_remain_btn).setOnClickListener(this);
		startLocation();

		Intent intent = getIntent();
		String code = intent.getStringExtra("delverCode");
		if (code == null) {
			code = intent.getStringExtra("deliverCode");
		}
		if (code != null) {
			et_deliver_code.setText(code);
		}
		// 从摇一摇派件进入时直接执行对应操作
		String type = intent.getStringExtra("type");
		if ("complete".equals(type)) {
			getInfo(0);
		} else if ("refuse".equals(type)) {
			getInfo(1);
		} else if ("delay".equals(type)) {
			getInfo(2);
		}
	}

	// 定位，取得经纬度后停止
	private void startLocation() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
					locationClient.stop();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scan_btn:
			startActivityForResult(new Intent(this, CaptureActivityPortrait.class), REQUEST_SCAN);
			break;
		case R.id.tv_sign_btn:
			getInfo(0);
			break;
		case R.id.tv_refuse_btn:
			getInfo(1);
			break;
		case R.id.tv_remain_btn:
			getInfo(2);
			break;
		}
	}

	private String[] getCodes() {
		List<String> codes = new ArrayList<String>();
		for (String s : et_deliver_code.getText().toString().split("[\\s,，]+")) {
			if (s.length() > 0 && !codes.contains(s)) {
				codes.add(s);
			}
		}
		return codes.toArray(new String[codes.size()]);
	}

	/**
	 * 获取签收/拒收/滞留信息，成功后进入对应界面
	 */
	private void getInfo(final int action) {
		final String[] codes = getCodes();
		if (codes.length == 0) {
			Toast.makeText(getApplicationContext(), "请输入单号", Toast.LENGTH_LONG).show();
			return;
		}
		RequestMoreOrderInfo request = new RequestMoreOrderInfo();
		request.initUser(((RunningFishApplication) getApplication()).user);
		request.deliverCodes = codes;
		request.delivercodetype = 2;
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpUtils.getInstance().post("https://api.example/api/dms/backstation/" + INFO_PATHS[action], request,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
						dialog.dismiss();
						if (response == null || response.mobileHead == null) {
							return;
						}
						if (INFO_CODES[action].equals(response.mobileHead.code)) {
							Intent intent = new Intent(SignGetActivity.this, SCREENS[action]);
							intent.putExtra("codeType", 2);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("DeliverCodes", codes);
							intent.putExtra(INFO_KEYS[action], response.mobileBodyStr);
							startActivityForResult(intent, action);
						} else {
							Toast.makeText(getApplicationContext(), response.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
					}
				}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN) {
			String result = data == null ? null : data.getStringExtra("result");
			if (result != null && result.length() > 0) {
				// 多单时扫描结果追加一行
				String text = et_deliver_code.getText().toString().trim();
				et_deliver_code.setText(text.length() > 0 ? text + "\n" + result : result);
			} else {
				Toast.makeText(getApplicationContext(), "没有扫描到单号", Toast.LENGTH_LONG).show();
			}
		} else if (resultCode == 400) {
			// 103 签收，104 拒收，105 滞留
			setResult(103 + requestCode);
			finish();
		}
	}
}
