/*
 * Screen where a station operator types or scans an order number and submits it to the server to
 * record the parcel's arrival at the station. On creation it binds views, wires listeners, shows a
 * locally stored count of successful submissions, asks the server for the waiting count, prepares
 * feedback sounds, and builds the merchant autocomplete adapter on a worker thread that hands off
 * to the main-thread handler. A submission runs doEnterStation, then checkInputNew, then
 * requestEnterStationNew. The fields orderNoType and merchantId are shared state: the radio group,
 * the popup, the autocomplete, the scanner result and onNewIntent all write them, and the
 * submission reads them.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.SearchAdapter;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.RequestBase;
import com.melraren.runningfish.bean.RequestIntoStationInfo;
import com.melraren.runningfish.bean.RequestIntoStationInfoNew;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.rfdinterface.AutoCompleteTextViewSelected;
import com.melraren.runningfish.utils.GetMerchantListUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.NameUtils;
import com.melraren.runningfish.utils.PopUtil;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网点的运单扫描入库页面
 */
public class IntoStationActivity extends BaseActivity implements View.OnClickListener,AutoCompleteTextViewSelected {
	
	/**
	 * SharedPreferences file and key that hold the local count of successful submissions; the
	 * count is only displayed and is reset to 0 from the counter area's dialog.
	 */
	private final static String HAVE_INTO_STATION_COUNT_SP="into_station_count";
	private final static String HAVE_INTO_STATION_COUNT_KEY="count";
	
	private EditText etDeliveryCode;
	private View clearInput;
	private View btnScan;
	private View btnEnterStation;//入库
	private LinearLayout llWaitIntoStationCountArea;
	private RelativeLayout rlIntoStationCountArea;
	private TextView tvWaitIntoStationCount;//待入库数量
	private TextView tvEnterStationCount;// 已入库数量
	private TextView btnClearEnterStationCount;//清空已入库数量
    private TextView tv_sel_order;
    
    /**
     * Cleared by initSound when the ringer is not in normal mode; the play methods check it, but
     * they vibrate either way.
     */
    private boolean playSound = true;
    private MediaPlayer mpSuccess;
    private MediaPlayer mpFailure;
    private static final long VIBRATE_DURATION = 200L;
    
    /**
     * Written by setSelected as 1, 2 or 3 and read only by requestEnterStation;
     * requestEnterStationNew sends orderNoType instead.
     */
    private int codeType=2;
    private AutoCompleteTextView actv_merchant;
	private View iv_clear_auto_complete;
	/**
	 * Can be the instance cached in NameUtils and shared across activity instances; it stays null
	 * when no merchants could be loaded, and then the autocomplete gets no adapter.
	 */
	public SearchAdapter adapter=null;
	private RadioGroup rg_check_style;
	private RadioButton rb_auto,rb_1,rb_2,rb_3;
	/**
	 * 0 means no merchant is chosen; it is set by an autocomplete pick, by onNewIntent or by a
	 * name lookup, and reset to 0 when the name field empties, when it is cleared, or after a
	 * successful submit.
	 */
	private int merchantId=0;
	private PopupWindow popupWindow;
	private View ll_merchant_area;
	/**
	 * -1 is auto-detect; 0, 1 and 2 match the waybill, order and merchant waybill radio buttons;
	 * it is sent to the server and passed to the scanner.
	 */
	private int orderNoType=-1;

    private View v_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_into_station);
		initTitle(getResources().getString(R.string.str_enter_station));
		findView();
		setListener();
		getHaveIntoStationCount();// 已完成入库计数
		getWaitIntoStationCount();// 待入库
		initSound();
		initAutoComepleteTextView();
	}
	
	private void initAutoComepleteTextView() {
		// createAdapter may query the database and fetch the merchant list, so it runs off the UI
		// thread; the posted runnable then queues MESSAGE_NEXT so that view changes happen in
		// handleMessage on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				createAdapter();
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean success=true;
						if(success){
							myHandler.sendEmptyMessage(MESSAGE_NEXT);
						}
					}
				}, 0);
			}
		}).start();
	}
	
	/**
	 * Reuses the adapter cached in NameUtils when there is one, re-pointing its selection callback
	 * to this activity. Otherwise it loads merchants from the database; a non-null list builds an
	 * adapter even when empty. Only a non-null result is cached.
	 */
	private void createAdapter() {
		if(NameUtils.getAdapter()!=null){
			adapter=NameUtils.getAdapter();
			adapter.setSelected(this);
		}else{
			List<Merchant> nameList = DBHelper.getInstance(
					getApplicationContext()).selectMerchantList();
			if(nameList!=null){
				adapter =new SearchAdapter<Merchant>(this, 
						android.R.layout.simple_dropdown_item_1line,
						nameList,-1);
			}else{
				// When the database returned null, a merchant fetch is attempted only if the
				// "user" flag in this preferences file is true; the database is then read again,
				// and an empty or null list leaves the adapter null.
				SharedPreferences sp = getSharedPreferences("user_is_null", Context.MODE_PRIVATE);
				boolean isFirstRun = sp.getBoolean("user", false);
				if(isFirstRun){
					RunningFishApplication app = (RunningFishApplication) getApplication();
					GetMerchantListUtils.getInstence(getApplicationContext(), app.user).getMerchant(System.currentTimeMillis());
					nameList = DBHelper.getInstance(
							getApplicationContext()).selectMerchantList();
					if(nameList!=null && nameList.size()>0){
						adapter =new SearchAdapter<Merchant>(this, 
								android.R.layout.simple_dropdown_item_1line,
								nameList,-1);
					}else{
						adapter =null;
					}
				}else{
					adapter =null;
				}
			}
			if(adapter!=null){
				NameUtils.setAdapter(adapter);
				adapter.setSelected(this);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getStringExtra("delverCode")!=null){
			final String deliverCode = intent.getStringExtra("delverCode");
			final String merchantName = intent.getStringExtra("MerchantName");;
			final int merchantIdFromDetail = intent.getIntExtra("MerchantId", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(IntoStationActivity.this);
			builder.setTitle("提示");
			builder.setMessage("请站长核实货物是否到站，以免误操作");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					etDeliveryCode.setText(deliverCode);
					merchantId=merchantIdFromDetail;
					actv_merchant.setText(merchantName);
					rg_check_style.check(R.id.rb_1);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					etDeliveryCode.setText("");
				}
			});
			builder.show();
			
		}
	}
	
	/**
	 * 获取已完成入库计数
	 */
	private void getHaveIntoStationCount(){
		// Falls back to 0 when no count has been stored yet.
		int count=this.getSharedPreferences(HAVE_INTO_STATION_COUNT_SP, Context.MODE_PRIVATE).getInt(HAVE_INTO_STATION_COUNT_KEY, 0);
		tvEnterStationCount.setText(count+"");
	}
	
	/**
	 * 获取待入库数量
	 */
	private void getWaitIntoStationCount(){
		// Sends only the user info; on code AF_001 it parses "Count" from the body JSON into the
		// waiting label. Other codes, a JSON error or a network failure leave the label unchanged.
		RequestBase request = new RequestBase();
		request.initUser(((RunningFishApplication) this.getApplication()).user);
		HttpUtils.getInstance().post("https://rfapi.example/api//dms/intostation/getwaitintostationcount", request,new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response response) {
				if (response != null && response.mobileHead != null	&& response.mobileHead.code != null) {
					if ("AF_001".equals(response.mobileHead.code)) {
						try {
							JSONObject jsonObject=new JSONObject(response.mobileBodyStr);
							int count=jsonObject.getInt("Count");
							tvWaitIntoStationCount.setText(count+"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		},true);
	}

	private void setListener() {
		// The clear button is shown only while the code field has text.
		etDeliveryCode.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearInput.setVisibility(View.INVISIBLE);
				} else {
					clearInput.setVisibility(View.VISIBLE);
				}
			}
		});
		// Only the key-up of Enter submits, so one press does not submit twice; returning false
		// lets the field still handle the key itself.
		etDeliveryCode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 点击输入法 回车键时入库
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					doEnterStation();
				}
				return false;
			}

		});
		clearInput.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		btnEnterStation.setOnClickListener(this);
		llWaitIntoStationCountArea.setOnClickListener(this);
		rlIntoStationCountArea.setOnClickListener(this);
		// The popup is kept so its item listener can dismiss it after a choice.
		tv_sel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow = PopUtil.showPopByType(IntoStationActivity.this, v_parent, listener);
			}
		});
		iv_clear_auto_complete.setOnClickListener(this);
		
		// Highlights the chosen button and sets orderNoType and the hint; for example, checking
		// rb_2 sets orderNoType to 1 and asks for an order number.
		rg_check_style.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.rb_auto:
					rb_auto.setTextColor(Color.WHITE);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.BLACK);
					orderNoType=-1;
					etDeliveryCode.setHint("自动识别单号");
					break;
				case R.id.rb_1:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.WHITE);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.BLACK);
					orderNoType=0;
					etDeliveryCode.setHint("请输入运单号");
					break;
				case R.id.rb_2:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.WHITE);
					rb_3.setTextColor(Color.BLACK);
					orderNoType=1;
					etDeliveryCode.setHint("请输入订单号");
					break;
				case R.id.rb_3:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.WHITE);
					orderNoType=2;
					etDeliveryCode.setHint("请输入商家运单号");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Maps a popup value to a radio button and codeType: 2 gives rb_3 and codeType 2, 1 gives rb_2
	 * and codeType 1, and any other value gives rb_1 and codeType 3. Checking the button fires the
	 * radio listener, which sets orderNoType and a hint, and this method then overwrites the hint
	 * from a string resource.
	 */
	protected void setSelected(int selected) {
		rg_check_style.check(selected == 2 ? R.id.rb_3 : selected == 1 ? R.id.rb_2 : R.id.rb_1);
		if (selected == 2) {
			codeType = 2;
			etDeliveryCode.setHint(R.string.input_bussi_waycode);
		} else if (selected == 1) {
			codeType = 1;
			etDeliveryCode.setHint(R.string.input_ordercode);
		} else {
			codeType = 3;
			etDeliveryCode.setHint(R.string.input_waycode);
		}
	}

	/**
	 * rb_auto is checked before the radio listener exists, so no callback fires and orderNoType
	 * keeps its initial -1, which matches auto.
	 */
	private void findView() {
		etDeliveryCode = (EditText) this.findViewById(R.id.et_delivery_code);
		etDeliveryCode.requestFocus();
		clearInput = this.findViewById(R.id.iv_clear_input);
		btnScan = this.findViewById(R.id.iv_scan_btn);
		btnEnterStation = this.findViewById(R.id.tv_enter_station_btn);
		tvWaitIntoStationCount = (TextView) this.findViewById(R.id.tv_not_enter_station_count);
		llWaitIntoStationCountArea=(LinearLayout) this.findViewById(R.id.ll_waitintostationcount_area);
		rlIntoStationCountArea=(RelativeLayout) this.findViewById(R.id.rl_intostationcount_area);
		tvEnterStationCount = (TextView) this.findViewById(R.id.tv_enter_station_count);
		btnClearEnterStationCount = (TextView) this.findViewById(R.id.tv_clear_enter_station_count);
		tv_sel_order = (TextView) findViewById(R.id.tv_sel_order);
		v_parent = findViewById(R.id.v_parent);
		ll_merchant_area = findViewById(R.id.ll_merchant_area);
		rg_check_style = (RadioGroup) findViewById(R.id.rg_check_style);
		rb_auto = (RadioButton) findViewById(R.id.rb_auto);
		rb_auto.setChecked(true);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		
		iv_clear_auto_complete = findViewById(R.id.iv_clear_auto_complete);
		// The merchant field and its clear button stay disabled, with a loading hint, until
		// MESSAGE_NEXT enables them.
		iv_clear_auto_complete.setEnabled(false);
		actv_merchant = (AutoCompleteTextView) findViewById(R.id.actv_merchant);
		actv_merchant.setEnabled(false);
		actv_merchant.setHint("加载本地商家信息中。。。");
	}

	/**
	 * Handles the clear, submit, counter-reset, scan, waiting-list and merchant-clear views; any
	 * other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(clearInput)) { // 清空输入框数据
			etDeliveryCode.setText("");
		} else if (v.equals(btnEnterStation)) {// 入库
			doEnterStation();
		} else if(v.equals(rlIntoStationCountArea)){//清零已入库数
			AlertDialog.Builder builder=new AlertDialog.Builder(IntoStationActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定要将已扫描清零吗？(此值仅用于计数)");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resets only the stored counter; commit writes it synchronously before the
					// label is updated.
					SharedPreferences sp = getSharedPreferences(HAVE_INTO_STATION_COUNT_SP, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(HAVE_INTO_STATION_COUNT_KEY, 0);
					editor.commit();
					tvEnterStationCount.setText("0");
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else if (v.equals(btnScan)) {// 扫描
			Intent intent = new Intent(IntoStationActivity.this,CaptureActivityPortrait.class);
			intent.putExtra("from", "IntoStation");
			intent.putExtra("orderNoType", orderNoType);
			// When a name was typed but no merchant picked, the id is looked up by name; if the
			// lookup returns 0, merchantId stays 0 and the scanner receives 0.
			if(merchantId==0 && actv_merchant.getText().toString().length()>0){
				if(DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString())!=0){
					merchantId = DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString());
				}
			}
			intent.putExtra("merchantId", merchantId);
			// The request code R.id.start_to_capture routes the scanner's reply to
			// onActivityResult.
			startActivityForResult(intent, R.id.start_to_capture);
		} else if(v.equals(llWaitIntoStationCountArea)){//查看待入库详情列表
			Intent intent=new Intent(IntoStationActivity.this,WaitIntoStationDetailsActivity.class);
			startActivity(intent);
		} else if(v.equals(iv_clear_auto_complete)){
			actv_merchant.setText("");
			merchantId = 0;
		}
	}
	
	/**
	 * Shown before each submit request and closed in both callbacks; touches outside the dialog do
	 * not cancel it.
	 */
	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	
	/**
	 * Does nothing when the dialog is null or already dismissed.
	 */
	private void closeDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 入库
	 */
	private void doEnterStation() {
		// Hides the keyboard first; on valid input it submits the trimmed code.
		SoftKeyWindowUtils.hideSoftKeyWindow(this);
		if(checkInputNew()){
			String deliverCode = etDeliveryCode.getText().toString().trim();
			requestEnterStationNew(deliverCode);
		}
	}
	
	/**
	 * 
	 * @param deliverCode 运单号或订单号
	 */
	private void requestEnterStation(String deliverCode){
		// Sends codeType and the code. Any response with a code clears the input; code AF_003
		// shows the message, plays the success feedback and updates both counts, and any other
		// code shows the message with failure feedback.
		final ProgressDialog dialog = showProgressDialog();
		RequestIntoStationInfo request=new RequestIntoStationInfo();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		request.initUser(app.user);
		request.delivercodetype = codeType;
		request.deliverCode = deliverCode;
		HttpUtils.getInstance().post("https://rfapi.example/api//dms/intostation/dointostation", request,new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response response) {
				closeDialog(dialog);
				if (response != null && response.mobileHead != null	&& response.mobileHead.code != null) {
					etDeliveryCode.setText("");
					if ("AF_003".equals(response.mobileHead.code)) {
						Toast.makeText(getApplicationContext(), response.mobileHead.message, Toast.LENGTH_LONG).show();
						playSuccessSoundAndVibrate();
						try {
							JSONObject jsonObject=new JSONObject(response.mobileBodyStr);
							// If the body lacks WaitIntoStationCount, the JSONException also skips
							// the local count increment below.
							int count=jsonObject.getInt("WaitIntoStationCount");
							tvWaitIntoStationCount.setText(count+"");
							
							SharedPreferences sp = getSharedPreferences(HAVE_INTO_STATION_COUNT_SP, Context.MODE_PRIVATE);
							int haveCount=sp.getInt(HAVE_INTO_STATION_COUNT_KEY, 0);
							SharedPreferences.Editor editor = sp.edit();
							haveCount=haveCount+1;
							editor.putInt(HAVE_INTO_STATION_COUNT_KEY, haveCount);
							editor.commit();
							tvEnterStationCount.setText(haveCount+"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else{
						Toast.makeText(getApplicationContext(),	response.mobileHead.message, Toast.LENGTH_LONG).show();
						playFailureSoundAndVibrate();
					} 
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		},true);
	}
	
	/**
	 * Sends orderNoType, the code, merchantId and the user's deptName as the station name. On
	 * AF_003 it also clears the merchant choice; on any other code it shows the merchant area so
	 * the user can name a merchant and retry.
	 */
	private void requestEnterStationNew(String deliverCode){
		final ProgressDialog dialog = showProgressDialog();
		RequestIntoStationInfoNew request=new RequestIntoStationInfoNew();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		request.initUser(app.user);
		request.orderNoType = orderNoType;
		request.orderNo = deliverCode;
		request.merchantId = merchantId;
		request.stationName = app.user.deptName;
		HttpUtils.getInstance().post("https://rfapi.example/api//dms/intostation/dointostationnew", request,new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response response) {
				closeDialog(dialog);
				if (response != null && response.mobileHead != null	&& response.mobileHead.code != null) {
					// Cleared for every response that has a code, whether the submit succeeded or
					// not.
					etDeliveryCode.setText("");
					if ("AF_003".equals(response.mobileHead.code)) {
						// Clearing the text fires the watcher, which resets the id once attached;
						// the explicit assignment also covers the case before it is attached.
						actv_merchant.setText("");
						merchantId=0;
						Toast.makeText(getApplicationContext(), response.mobileHead.message, Toast.LENGTH_LONG).show();
						playSuccessSoundAndVibrate();
						try {
							JSONObject jsonObject=new JSONObject(response.mobileBodyStr);
							int count=jsonObject.getInt("WaitIntoStationCount");
							tvWaitIntoStationCount.setText(count+"");
							
							SharedPreferences sp = getSharedPreferences(HAVE_INTO_STATION_COUNT_SP, Context.MODE_PRIVATE);
							// Read, increment, write: a stored 4 becomes 5 and is shown as 5.
							int haveCount=sp.getInt(HAVE_INTO_STATION_COUNT_KEY, 0);
							SharedPreferences.Editor editor = sp.edit();
							haveCount=haveCount+1;
							editor.putInt(HAVE_INTO_STATION_COUNT_KEY, haveCount);
							editor.commit();
							tvEnterStationCount.setText(haveCount+"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else{
						Toast.makeText(getApplicationContext(),	response.mobileHead.message, Toast.LENGTH_LONG).show();
						playFailureSoundAndVibrate();
						ll_merchant_area.setVisibility(View.VISIBLE);
					} 
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		},true);
	}
	
	
	/**
	 * 输入校验
	 * @return
	 */
	private boolean checkInput() {
		// Checks only that the trimmed code is not empty.
		boolean isValid = true;
		if (TextUtils.isEmpty(etDeliveryCode.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入运单号!", Toast.LENGTH_LONG)
					.show();
			isValid = false;
		}
		return isValid;
	}
	/**
	 * 输入校验
	 * @return
	 */
	private boolean checkInputNew() {
		// Fails on an empty code. When no merchant is picked but a name is typed, it looks the
		// name up and stores the id, failing with a toast if the lookup gives 0. With an empty
		// name it passes with merchantId 0. Example: merchantId 0 and name text that maps to id 12
		// passes and leaves merchantId at 12.
		boolean isValid = false;
		if (TextUtils.isEmpty(etDeliveryCode.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入运单号!", Toast.LENGTH_LONG).show();
		}else{
			if(merchantId==0 && actv_merchant.getText().toString().length()>0){
				if(DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString())!=0){
					merchantId = DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString());
					isValid = true;
				}else{
					Toast.makeText(getApplicationContext(), "请输入正确的商家名称", Toast.LENGTH_LONG).show();
				}
			}else{
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * 处理扫描返回的结果
	 */
	@Override
	protected void onActivityResult(int RequestCode, int resultCode, Intent data) {
		// resultCode is not checked; a non-empty "result" fills the code field and reveals the
		// merchant area but does not submit. Both counts are refreshed for any reply to this
		// request code, even an empty one.
		switch (RequestCode) {
		case R.id.start_to_capture:
			if(data!=null){
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result+"");
				if (result != null && result.length()>0) {
					etDeliveryCode.setText(result);
					ll_merchant_area.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "没有扫描到单号！",Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "没有扫描到单号！",Toast.LENGTH_LONG).show();
			}
			
			getWaitIntoStationCount();//待入库计数
			getHaveIntoStationCount();// 已完成入库计数
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化声音播放器
	 */
	private void initSound(){
		// Sound is turned off for any ringer mode other than normal; each player is prepared from
		// a raw resource, and a player that throws IOException is released and set to null so that
		// playing skips it.
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playSound = false;
		}
		
		if (playSound && mpSuccess == null) {
			// Makes the hardware volume keys adjust the ring stream the players use.
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			mpSuccess.setOnCompletionListener(mpListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.success);
			try {
				mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor is closed once setDataSource has taken it, before prepare.
				file.close();
				mpSuccess.prepare();
			} catch (IOException e) {
				mpSuccess.release();
				mpSuccess = null;
			}
		}
		if (playSound && mpFailure == null) {
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpFailure = new MediaPlayer();
			mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
			mpFailure.setOnCompletionListener(mpListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.failure);
			try {
				mpFailure.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mpFailure.prepare();
			} catch (IOException e) {
				mpFailure.release();
				mpFailure = null;
			}
		}
	}
	
	/**
	 * The sound plays only when allowed and prepared; the 200 ms vibration happens either way.
	 */
	private void playSuccessSoundAndVibrate() {
		if (playSound && mpSuccess != null) {
			mpSuccess.start();
		}
		// Vibrate
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	private void playFailureSoundAndVibrate() {
		if (playSound && mpFailure != null) {
			mpFailure.start();
		}
		// Vibrate
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
	
	/**
	 * Rewinds each player when it finishes, so the next start plays from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	@Override
	public void autoCompleteTextViewSelected(String merchantName,int merchantId) {
		this.merchantId = merchantId;
		actv_merchant.setText(merchantName);
		actv_merchant.setSelection(merchantName.length());
		actv_merchant.dismissDropDown();
	}

	/**
	 * 消息号
	 */
	private final int MESSAGE_NEXT=1;
	/**
	 * Created with the thread that builds the activity, so its messages are handled on the main
	 * thread even when sent from the loader thread.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NEXT:
				// Suggestions appear after one typed character.
				actv_merchant.setThreshold(1);
				if (adapter != null) {
					actv_merchant.setAdapter(adapter);
				}
				actv_merchant.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Emptying the name drops the stale id, so a submit after deleting the
						// name sends 0.
						if(s.toString().length()<1){
							merchantId=0;
							Log.e("afterTextChanged", "merchantId"+merchantId);
						}
					}
				});
				actv_merchant.setEnabled(true);
				iv_clear_auto_complete.setEnabled(true);
				iv_clear_auto_complete.setVisibility(View.VISIBLE);
				actv_merchant.setHint("单号重复时输入商家名称");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Popup positions 0, 1 and 2 map to setSelected(2), (1) and (3); any other position only
	 * dismisses the popup.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position==0){
				setSelected(2);
			}else if(position==1){
				setSelected(1);
			}else if(position==2){
				setSelected(3);
			}
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter can be shared through NameUtils, so its selection callback is pointed back
		// at this instance each time it resumes.
		if(adapter!=null){
			adapter.setSelected(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes both players, either of which may be null, to releasePlayers.
		releasePlayers(mpSuccess, mpFailure);
	}

}
