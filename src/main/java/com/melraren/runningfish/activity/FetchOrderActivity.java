/*
 * Shows one pickup order passed in as JSON, takes a waybill number that is typed or scanned, and
 * posts the order to the server as either accept-only or accept-and-collect. onCreate binds the
 * views, parses the intent's JSON into fetchOrderInfo in initData, and then fills the labels in
 * initView; initView needs initData to have run first. requestAddFetchOrder builds its request
 * from fetchOrderInfo and from the two phone labels, so the shown phone numbers are the ones sent.
 * Accept-only finishes with ResultCodeToFragment. Accept-and-collect opens ReceiveActivity with
 * request code 123, and its return in onActivityResult finishes this screen with the same result.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.FetchOrderInfo;
import com.melraren.runningfish.bean.FetchOrderInfoParent;
import com.melraren.runningfish.bean.RequestAddFetchOrder;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.DES3Utils;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.http.AjaxCallBack;

public class FetchOrderActivity extends BaseActivity {

	/**
	 * Progress dialog for the running request, closed on every exit path of requestAddFetchOrder
	 * and its callback.
	 */
	ProgressDialog dialog;
	private FetchOrderInfoParent fetchOrderInfoParent;
	/**
	 * Order shown and sent; never null after initData, an empty instance when no JSON was passed.
	 */
	private FetchOrderInfo fetchOrderInfo;

	private EditText et_details_num;
	private Button btn_FetchOrder;
	private Button btn_FetchOrderAndReceive;
	private ImageView iv_goto_scan;
	private String mobileBodyStr;
	
	private TextView tv_FetchOrderNo;
	private TextView tv_GoodMark;
	private TextView tv_TotalWeight;
	private TextView tv_RequireFetchTime;
	private TextView tv_Remark;
	private TextView tv_SendMobilePhone;//发件人电话
	private TextView tv_SendBy;//发件人
	private TextView tv_SendProvince;
	private TextView tv_SendCity;
	private TextView tv_SendArea;
	private TextView tv_SendAddress;
	private TextView tv_ToMobile;//收件人电话
	private TextView tv_ToName;
	private TextView tv_ToProvince;
	private TextView tv_ToCity;
	private TextView tv_ToArea;
	private TextView tv_ToAddress;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fetch_order);

		initTitle("受理单");
		findView();
		setListener();

		initData();

		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Each field goes through initTextView, so a null field shows as an empty label rather
		// than "null".
		initTextView(tv_FetchOrderNo, fetchOrderInfo.fetchOrderNo);
		initTextView(tv_GoodMark, fetchOrderInfo.goodMark);
		// totalWeight is an int, so it is turned into text here; for example 0 shows as "0", not
		// blank.
		initTextView(tv_TotalWeight, fetchOrderInfo.totalWeight + "");
		initTextView(tv_RequireFetchTime, fetchOrderInfo.requireFetchTime);
		initTextView(tv_Remark, fetchOrderInfo.remark);
		initTextView(tv_SendBy, fetchOrderInfo.sendBy);
		initTextView(tv_SendProvince, fetchOrderInfo.sendProvince);
		initTextView(tv_SendCity, fetchOrderInfo.sendCity);
		initTextView(tv_SendArea, fetchOrderInfo.sendArea);
		initTextView(tv_SendAddress, fetchOrderInfo.sendAddress);

		// Both phones arrive encrypted and are shown decrypted; requestAddFetchOrder later reads
		// these labels back, so the server gets the decrypted numbers. If decryption throws, the
		// rest of this try block is skipped and the label keeps its layout text, but the To fields
		// below are still filled.
		try {
			initTextView(tv_SendMobilePhone, DES3Utils.decryptMode(fetchOrderInfo.sendMobilePhone));
			initTextView(tv_ToMobile, DES3Utils.decryptMode(fetchOrderInfo.toMobile));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		initTextView(tv_ToName, fetchOrderInfo.toName);
		initTextView(tv_ToProvince, fetchOrderInfo.toProvince);
		initTextView(tv_ToCity, fetchOrderInfo.toCity);
		initTextView(tv_ToArea, fetchOrderInfo.toArea);
		initTextView(tv_ToAddress, fetchOrderInfo.toAddress);
	}
	
	/**
	 * Null or empty input clears the label, so no old text is left behind when a field is missing.
	 */
	private void initTextView(TextView textView, String str) {
		if (str != null && str.length() > 0) {
			textView.setText(str + "");
		} else {
			textView.setText("");
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// 仅受理
		btn_FetchOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查是否填写了快递运单号
				if (checkInput()) {
					// 发送数据到Server
					requestAddFetchOrder(1);
				}
			}
		});
		// 受理并揽货
		btn_FetchOrderAndReceive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查是否填写了快递运单号
				if (checkInput()) {
					// 发送数据到Server
					requestAddFetchOrder(2);
				}

			}
		});
		// 扫一扫按钮
		iv_goto_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent gotoScan = new Intent(FetchOrderActivity.this, CaptureActivityPortrait.class);
				// The scan button's view id doubles as the request code, and onActivityResult
				// matches it with the same constant.
				startActivityForResult(gotoScan, R.id.iv_goto_scan);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes come from two places: the scan screen (R.id.iv_goto_scan) and
		// ReceiveActivity (123, started in the type 2 success path).
		switch (requestCode) {
			case R.id.iv_goto_scan:
				// 扫一扫对应的Result
				if (data != null) {
					String result = data.getStringExtra("result");
					LogUtils.i("CAPTURE", result + "");
					// A missing extra and an empty one are treated the same as no intent data at
					// all: a toast is shown and the field is left as it was.
					if (result == null || result.length() <= 0) {
						Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
					}else {
						et_details_num.setText(result);
					}
				}else {
					Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
				}

				break;
			// The ReceiveActivity result code is not checked: any return from it, including back,
			// closes this screen with ResultCodeToFragment.
			case 123:
				this.setResult(ResultCodeToFragment);
				this.finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Result code handed back to the caller when an order was accepted, directly or after the
	 * receive step.
	 */
	public final static int ResultCodeToFragment = 321;

	/**
	 * 响应个服务端请求，揽货或者受理
	 * 
	 * @param type
	 *            1 仅受理 2 受理并揽货
	 */
	private void requestAddFetchOrder(final int type) {
		// The dialog is shown before the waybill is parsed, so the parse-failure path below must
		// close it itself.
		dialog = DialogUtils.showProgressDialog(this);
		RequestAddFetchOrder requestAddFetchOrder = new RequestAddFetchOrder();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		requestAddFetchOrder.initUser(app.user);
		requestAddFetchOrder.fetchOrderNo = fetchOrderInfo.fetchOrderNo;

		try {
			// checkInput only rejects empty text, so number format is enforced here. "12345"
			// becomes 12345L, while "AB12" or a value past Long.MAX_VALUE throws
			// NumberFormatException and stops the request with a toast.
			requestAddFetchOrder.waybillNo = Long.parseLong(et_details_num.getText().toString());
		} catch (NumberFormatException e) {
			DialogUtils.closeDialog(dialog);
			Toast.makeText(getApplicationContext(), "快递运单号必须为数字", Toast.LENGTH_LONG).show();
			return;
		}
		requestAddFetchOrder.sustenanceName = fetchOrderInfo.goodMark;
		requestAddFetchOrder.receiveAddress = fetchOrderInfo.toAddress;
		requestAddFetchOrder.receiveArea = fetchOrderInfo.toArea;
		requestAddFetchOrder.receiveCity = fetchOrderInfo.toCity;
		requestAddFetchOrder.receiveName = fetchOrderInfo.toName;
		requestAddFetchOrder.receiveProvince = fetchOrderInfo.toProvince;
		// Phones are taken from the labels, not from fetchOrderInfo, so the decrypted text is
		// sent.
		requestAddFetchOrder.receiveTelePhone = tv_ToMobile.getText().toString();
		requestAddFetchOrder.sendTelePhone = tv_SendMobilePhone.getText().toString();

		requestAddFetchOrder.remark = fetchOrderInfo.remark;
		requestAddFetchOrder.requireFetchTime = fetchOrderInfo.requireFetchTime;
		requestAddFetchOrder.sendAddress = fetchOrderInfo.sendAddress;
		requestAddFetchOrder.sendArea = fetchOrderInfo.sendArea;
		requestAddFetchOrder.sendCity = fetchOrderInfo.sendCity;
		requestAddFetchOrder.sendName = fetchOrderInfo.sendBy;
		requestAddFetchOrder.sendProvince = fetchOrderInfo.sendProvince;
		
		requestAddFetchOrder.weight = fetchOrderInfo.totalWeight;
		HttpUtils.getInstance().post(
				"https://api.courier.example/api/fetchorder/fetchorder/addfetchorder",
				requestAddFetchOrder,
				new AjaxCallBack<Response>(){

					@Override
					public void onSuccess(Response t) {
						// A null response, head or code just closes the dialog with no message.
						if (t != null && t.mobileHead != null
								&& t.mobileHead.code != null) {
							// Only BC_003 counts as success; any other code shows the server's
							// message and keeps the screen open.
							if ("BC_003".equals(t.mobileHead.code)) {
								if (type == 1) {
									Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
									// 结束这个Activity
									setResult(ResultCodeToFragment);
									finish();
								}else if(type == 2){
									Intent gotoReceive = new Intent(FetchOrderActivity.this, ReceiveActivity.class);
									//此处数据从FetchOrderInfo中读取
									Bundle receiveFetchOrderInfo = new Bundle();
									receiveFetchOrderInfo.putString("FetchOrderNo", fetchOrderInfo.fetchOrderNo);
									// The field is parsed again; it parsed before the request was
									// sent, so it still parses unless it was edited while the
									// request ran.
									receiveFetchOrderInfo.putLong("WaybillNo", Long.parseLong(et_details_num.getText().toString()));
									receiveFetchOrderInfo.putString("GoodMark", fetchOrderInfo.goodMark);
									receiveFetchOrderInfo.putInt("TotalWeight", fetchOrderInfo.totalWeight);
									receiveFetchOrderInfo.putString("Remark", fetchOrderInfo.remark);
									
									// Unlike the request, the bundle carries the phones as stored
									// in fetchOrderInfo, that is, still encrypted.
									receiveFetchOrderInfo.putString("SendMobilePhone", fetchOrderInfo.sendMobilePhone);
									receiveFetchOrderInfo.putString("SendBy", fetchOrderInfo.sendBy);
									receiveFetchOrderInfo.putString("SendProvince", fetchOrderInfo.sendProvince);
									receiveFetchOrderInfo.putString("SendCity", fetchOrderInfo.sendCity);
									receiveFetchOrderInfo.putString("SendArea", fetchOrderInfo.sendArea);
									receiveFetchOrderInfo.putString("SendAddress", fetchOrderInfo.sendAddress);
									
									receiveFetchOrderInfo.putString("ToMobile", fetchOrderInfo.toMobile);
									receiveFetchOrderInfo.putString("ToName", fetchOrderInfo.toName);
									receiveFetchOrderInfo.putString("ToProvince", fetchOrderInfo.toProvince);
									receiveFetchOrderInfo.putString("ToCity", fetchOrderInfo.toCity);
									receiveFetchOrderInfo.putString("ToArea", fetchOrderInfo.toArea);
									receiveFetchOrderInfo.putString("ToAddress", fetchOrderInfo.toAddress);
									
									gotoReceive.putExtra("fetch_order_activity", receiveFetchOrderInfo);
									// Request code 123 is what onActivityResult uses to close this
									// screen when ReceiveActivity returns.
									FetchOrderActivity.this.startActivityForResult(gotoReceive, 123);
								}
								
							}else {
								Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
							}
							// 关闭加载对话框
							DialogUtils.closeDialog(dialog);
						} else {
							// 关闭加载对话框
							DialogUtils.closeDialog(dialog);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Any transport failure gets the same network toast; errorNo and the
						// throwable are not looked at.
						DialogUtils.closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
					}
			
		}, true);
	}

	/**
	 * 判断是否填写了快递运单号
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Only empty text fails here; numeric checking is left to requestAddFetchOrder.
		boolean isValid = true;
		if (TextUtils.isEmpty(et_details_num.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入快递运单号！", Toast.LENGTH_LONG).show();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 查找View
	 */
	private void findView() {
		et_details_num = (EditText) findViewById(R.id.et_details_num);
		iv_goto_scan = (ImageView) findViewById(R.id.iv_goto_scan);
		btn_FetchOrder = (Button) findViewById(R.id.btn_FetchOrder);
		btn_FetchOrderAndReceive = (Button) findViewById(R.id.btn_FetchOrderAndReceive);

		tv_FetchOrderNo = (TextView) findViewById(R.id.tv_FetchOrderNo);
		tv_GoodMark = (TextView) findViewById(R.id.tv_GoodMark);
		tv_TotalWeight = (TextView) findViewById(R.id.tv_TotalWeight);
		tv_RequireFetchTime = (TextView) findViewById(R.id.tv_RequireFetchTime);
		tv_Remark = (TextView) findViewById(R.id.tv_Remark);
		
		tv_SendMobilePhone = (TextView) findViewById(R.id.tv_SendMobilePhone);
		tv_SendBy = (TextView) findViewById(R.id.tv_SendBy);
		tv_SendProvince = (TextView) findViewById(R.id.tv_SendProvince);
		tv_SendCity = (TextView) findViewById(R.id.tv_SendCity);
		tv_SendArea = (TextView) findViewById(R.id.tv_SendArea);
		tv_SendAddress = (TextView) findViewById(R.id.tv_SendAddress);
		
		tv_ToMobile = (TextView) findViewById(R.id.tv_ToMobile);
		tv_ToName = (TextView) findViewById(R.id.tv_ToName);
		tv_ToProvince = (TextView) findViewById(R.id.tv_ToProvince);
		tv_ToCity = (TextView) findViewById(R.id.tv_ToCity);
		tv_ToArea = (TextView) findViewById(R.id.tv_ToArea);
		tv_ToAddress = (TextView) findViewById(R.id.tv_ToAddress);

	}

	/**
	 * 初始化从上个界面传进来的数据
	 */
	private void initData() {
		mobileBodyStr = getIntent().getStringExtra("mobileBodyStr");
		// A missing "mobileBodyStr" extra would make this length call fail. An empty string yields
		// a blank FetchOrderInfo, so initView shows empty labels.
		if (mobileBodyStr.length() > 0) {
			// Only fields marked with Gson's @Expose are read, so unannotated fields of the bean
			// stay at their defaults.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			fetchOrderInfoParent = gson.fromJson(mobileBodyStr, new TypeToken<FetchOrderInfoParent>() {
			}.getType());
			fetchOrderInfo = fetchOrderInfoParent.datas;
		} else {
			fetchOrderInfo = new FetchOrderInfo();

		}
	}

}
