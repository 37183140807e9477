/*
 * Looks up a shipment by a typed or scanned code, shows the details the server returns, and lets
 * the user call or text the receiver while only a masked number is shown. onCreate binds the views
 * and listeners. The code-type popup sets codeType through setSelected. The query button runs
 * doQueryPhoneNum, then checkInput, then requestPhoneNum, whose asynchronous callback fills
 * telNumber and the detail views. The call and SMS buttons read telNumber, so they depend on an
 * earlier successful query. Calling goes through a confirmation dialog and then dial, which raises
 * DialWindowService.isAppCall; onDestroy lowers it again.
 */
package com.melraren.runningfish.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.RequestPhoneNum;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.contentObserver.CallLogObserver;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.utils.DES3Utils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.PopUtil;
import com.melraren.runningfish.utils.SmsDialogUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;
import com.melraren.runningfish.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCallPhoneActivity extends Activity implements View.OnClickListener{

	//dialog
	private AlertDialog _dialog;
	//输入
	private EditText et_code_up_car1;
	private TextView tv_up_car_btn1;
	//显示
	private TextView tv_phone_DeliverCode,tv_phone_MerchantName,tv_phone_GoodsNum,
	tv_phone_WaybillType,tv_phone_ReceiveBy,tv_phone_ReceiveTel,tv_phone_ReceiveAddress, tv_phone_num;
	//按钮
	private Button btn_call,btn_sms;
	//扫描图片
	private ImageView iv_scan;
	private ImageView iv_back;
	//电话填充块
	private LinearLayout rl_call_phone;
	//系统返回的电话号码
	private String telNumber;
	//清除输入按钮
	private View clearInput;
	
	private TextView tv_sel_order;

	private View v_parent;
	private PopupWindow popupWindow;
	/**
	 * Sent as delivercodetype; takes the value 1, 2 or 3. The default of 2 matches popup row 0, so
	 * a query made before any selection uses that type.
	 */
	private int codeType = 2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_call_phone);
		initUI();
		onListener();
	}

	private void initUI() {
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_sms = (Button) findViewById(R.id.btn_sms);
		iv_scan = (ImageView) findViewById(R.id.iv_scan_btn_up_car1);
		tv_up_car_btn1 = (TextView) findViewById(R.id.tv_up_car_btn1);
		rl_call_phone =  (LinearLayout)findViewById(R.id.rl_call_phone);
		et_code_up_car1 = (EditText) findViewById(R.id.et_code_up_car1);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("查单打电话");
		iv_back =  (ImageView) findViewById(R.id.iv_back);
		
		//清除输入框
		clearInput = findViewById(R.id.iv_clear_input);

		tv_phone_DeliverCode = (TextView) findViewById(R.id.tv_phone_DeliverCode);
		tv_phone_MerchantName = (TextView) findViewById(R.id.tv_phone_MerchantName);
		tv_phone_GoodsNum = (TextView) findViewById(R.id.tv_phone_GoodsNum);
		tv_phone_WaybillType = (TextView) findViewById(R.id.tv_phone_WaybillType);
		tv_phone_ReceiveBy = (TextView) findViewById(R.id.tv_phone_ReceiveBy);
		tv_phone_ReceiveTel = (TextView) findViewById(R.id.tv_phone_ReceiveTel);
		tv_phone_ReceiveAddress = (TextView) findViewById(R.id.tv_phone_ReceiveAddress);

		//选择条形码类型
		tv_sel_order = (TextView) findViewById(R.id.tv_sel_order);

		v_parent = findViewById(R.id.v_parent);
		
	}
	
	private void onListener() {
		btn_call.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		clearInput.setOnClickListener(this);
		tv_up_car_btn1.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		tv_sel_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The returned window is kept so the item listener can dismiss it once a row is
				// picked.
				popupWindow = PopUtil.showPopByType(OrderCallPhoneActivity.this,
						v_parent, listener);
			}
		});
		//监听输入框的变化
		et_code_up_car1.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {

					clearInput.setVisibility(View.INVISIBLE);
				} else {
					clearInput.setVisibility(View.VISIBLE);
				}
			}
		});


	}



	/**
	 * Maps a code type to its input hint; any value other than 1 or 2 falls to type 3. Example:
	 * the listener passes 3 for row 2, the default branch runs, and codeType becomes 3 with hint
	 * input_waycode.
	 */
	protected void setSelected(int position) {
		
		switch (position) {
		case 2:
			codeType = 2;
			et_code_up_car1.setHint(R.string.input_bussi_waycode);
			break;
		case 1:
			codeType = 1;
			et_code_up_car1.setHint(R.string.input_ordercode);
			break;
		default:
			codeType = 3;
			et_code_up_car1.setHint(R.string.input_waycode);
			break;
		}
		
		
	}
    
    /**
     * Converts the popup row to a code type: row 0 gives 2, row 1 gives 1, row 2 gives 3. Any
     * other row leaves codeType unchanged but still closes the popup.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
				if (position==0) {
					setSelected(2);
				}else if (position == 1) {
					setSelected(1);
				} else if (position == 2) {
					setSelected(3);
					
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_input:
			et_code_up_car1.setText("");
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_up_car_btn1:
			doQueryPhoneNum();
			break;			
		case R.id.iv_scan_btn_up_car1:
			//开启扫描activity
			Intent intent = new Intent(OrderCallPhoneActivity.this, CaptureActivityPortrait.class);
			// The request code is the resource id start_to_capture, and onActivityResult matches
			// on that same id.
			startActivityForResult(intent, R.id.start_to_capture);
			break;
		// A CallLogObserver for this number is registered before the confirmation dialog opens, so
		// registration happens whether the user then confirms or cancels.
		case R.id.btn_call:
			//call phone
			if (telNumber.length() > 0) {
				//监听通话记录的变化
				getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,true,new CallLogObserver(this,new Handler(),telNumber));
				//弹出拨打电话确认框
				showDialogByType("tel", telNumber,null);
			}
			break;
			
		case R.id.btn_sms:
			//send phone sms
			
			if (telNumber.length() > 0) {
				// The SMS dialog receives the application user's distributionName together with
				// the full unmasked number.
				RunningFishApplication app = ((RunningFishApplication)getApplication());
				new SmsDialogUtils(OrderCallPhoneActivity.this, app.user.distributionName, telNumber);
				
			}
			break;
		default:
			break;
		}
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     switch (requestCode) {
	     // The scanner returns its text in the "result" extra. A missing intent or an empty result
	     // only shows a toast and leaves the input unchanged.
	     case R.id.start_to_capture:
	     	if(data != null) {
	     		String result = data.getStringExtra("result");
		        LogUtils.i("CAPTURE", result + "");
		        if ((result!= null)&&(result.length()>0)) {
		        	et_code_up_car1.setText(result);
				}else {
		        	Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();

				}
	     		
	     	}else {
	     		Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
	     	}
	         
	         break;
	
	
	     default:
	         break;
	     }

	 }
	 /**
	  * Hides the keyboard first, then validates and trims the code. An exception from the
	  * encryption step is only printed, so no request is sent and no message is shown.
	  */
	 private void doQueryPhoneNum() {
			SoftKeyWindowUtils.hideSoftKeyWindow(this);
			if (checkInput()) {
				String deliverCode = et_code_up_car1.getText().toString().trim();
				try {
					requestPhoneNum(deliverCode);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		

		/**
		 * Input made only of spaces is treated as empty because it is trimmed before the check.
		 */
		private boolean checkInput() {

			if (TextUtils.isEmpty(et_code_up_car1.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请输入运单号!", Toast.LENGTH_LONG).show();
				return false;
			} else {
				return true;
			}
		}
		/**
		 * The code is sent only in the form produced by DES3Utils.encryptMode. The request also
		 * carries the user fields copied by initUser, the selected codeType and the Wi-Fi MAC
		 * address.
		 */
		private void requestPhoneNum(String deliverCode) throws NoSuchAlgorithmException, UnsupportedEncodingException {
			
			
			
			String delivercodekey = DES3Utils.encryptMode(deliverCode);
			RequestPhoneNum rq = new RequestPhoneNum();
			RunningFishApplication app = ((RunningFishApplication)getApplication());
			rq.initUser(app.user);
			rq.delivercodetype = codeType;
			rq.delivercodekey = delivercodekey;
			rq.MobileMac = getLocalMacAddress();

			HttpUtils.getInstance().post("https://api.example/api/sensitive/info/getsensitiveinfobydelivercode", rq, new AjaxCallBack<Response>() {




		        @Override  
		        public void onSuccess(Response t) {
					
					if (t!= null) {
						
						if ((t.mobileHead != null)&&(t.mobileHead.code != null)) {
							
							// Only AV_001 counts as success; in that case the payload is a JSON
							// string held in mobileBodyStr.
							final String CODE_SUCCESS = "AV_001";
							
							if (CODE_SUCCESS.equals(t.mobileHead.code)) {
							
								
								try {
									// getString throws when a key is missing. telNumber is read
									// first, so it can already hold a new number when a later key
									// fails and the catch skips every view update.
									JSONObject jo = new JSONObject(t.mobileBodyStr);
									telNumber = jo.getString("ReceiveMoblie");
									
									String DeliverCode = jo.getString("DeliverCode");
									String MerchantName = jo.getString("MerchantName");
									String GoodsNum = jo.getString("GoodsNum");
									String WaybillType = jo.getString("WaybillType");
									String ReceiveBy = jo.getString("ReceiveBy");
									String ReceiveTel = jo.getString("ReceiveTel");
									String ReceiveAddress = jo.getString("ReceiveAddress");
									
									tv_phone_DeliverCode.setText(DeliverCode==null?"无":DeliverCode);
									tv_phone_MerchantName.setText(MerchantName==null?"无":MerchantName);
									tv_phone_GoodsNum.setText(GoodsNum==null?"无":GoodsNum);
									tv_phone_WaybillType.setText(WaybillType==null?"无":WaybillType);
									tv_phone_ReceiveBy.setText(ReceiveBy==null?"无":ReceiveBy);
									// ReceiveTel is read but always displayed as "无"; the
									// receiver's number appears only in masked form in
									// tv_phone_num.
									tv_phone_ReceiveTel.setText("无");
									tv_phone_ReceiveAddress.setText(ReceiveAddress==null?"无":ReceiveAddress);
									
									if (telNumber != null) {
										
										// The number is masked by Utils.replaceInner with "****"
										// before display; telNumber itself stays unmasked for
										// calling.
										String phoneNum = Utils.replaceInner(telNumber, "****");
										if (telNumber != null) {
											rl_call_phone.setVisibility(View.VISIBLE);
											tv_phone_num.setText(phoneNum == null ? "无":phoneNum);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								// On a non-success code every field is reset and the call block is
								// hidden, but telNumber keeps any value from an earlier query.
								tv_phone_DeliverCode.setText("无");
								tv_phone_MerchantName.setText("无");
								tv_phone_GoodsNum.setText("无");
								tv_phone_WaybillType.setText("无");
								tv_phone_ReceiveBy.setText("无");
								tv_phone_ReceiveTel.setText("无");
								tv_phone_ReceiveAddress.setText("无");
								tv_phone_num.setText("无");
								rl_call_phone.setVisibility(View.INVISIBLE);
								
								// Shows the server's own message for the rejected query.
								Toast.makeText(OrderCallPhoneActivity.this, t.mobileHead.message, Toast.LENGTH_LONG).show();
							}
						
							// Reached only when both mobileHead and its code are non-null,
							// whichever branch ran.
							super.onSuccess(t);
						}
					}
		        }

		        // Checks run in order: HTTP 500 first, then network exceptions, then JSON parse
		        // errors. Any other failure is only printed, with no toast.
		        @Override
		        public void onFailure(Throwable t, int errorNo, String strMsg) {
					
			    	if (t!=null) {
			    		t.printStackTrace();
					}
					if (errorNo == 500) {
						Toast.makeText(getApplicationContext(),	"系统错误请稍后重试", Toast.LENGTH_LONG).show();
					} else if (t.getClass() == SocketTimeoutException.class
							|| t.getClass() == ConnectException.class
							|| t instanceof IOException) {
						Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
					}else  if (t instanceof JsonParseException || t instanceof JSONException) {
						Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
					}
					
				}
		    }, true);
		}

		/**
		 * The result is sent as MobileMac; it is read from the current Wi-Fi connection info.
		 */
		public String getLocalMacAddress() {
			
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info = wifi.getConnectionInfo();  
			return info.getMacAddress();
			
		}
		/**
		 * 弹出dialog，提示用户是否向对方拨打电话
		 * */
		public  void showDialogByType(final String type,final String number,String name){
			
			// Only the "tel" type sets the tip, button and number texts; any other type keeps the
			// layout's default texts.
			View layout = View.inflate(getApplicationContext(), R.layout.dialog_tel, null);
			final TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
			final TextView tv_tel_number = (TextView) layout.findViewById(R.id.tv_tel_number);
			final TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_tel_cancel);
			final TextView tv_ok = (TextView) layout.findViewById(R.id.tv_tel_calling);

			if (type.equals("tel")) {

				tv_tel_tip.setText(R.string.dialog_warnning_tel_calling);
				tv_ok.setText(R.string.dialog_ok_calling);
				//根据规则替换电话
				String replaceNum = Utils.replaceInner(number, "****");
				if (name != null) {
					tv_tel_number.setText(name+"："+replaceNum);
				} else {
					tv_tel_number.setText(replaceNum);
				}
			}

			// One dialog instance is reused: the first call creates it and later calls show it
			// again with a newly inflated layout.
			if (_dialog!=null) {
				_dialog.show();
			} else {
				_dialog = new AlertDialog.Builder(this).create();
				_dialog.show();
			}
			Window window = _dialog.getWindow();
			// The content is set after show(), because the dialog installs its own layout the
			// first time it is shown.
			window.setContentView(layout);
			
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type.equals("firstPraise")) {
						
					}
					
					if (_dialog != null) {
						_dialog.dismiss();
					}
				}
			});
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type.equals("firstPraise")) {
						
					} else if (type.equals("tel")) {
						dial(number);
					}
					if (_dialog != null) {
						_dialog.dismiss();		
					}
				}
			});
			// Consumes every key event. Back with no repeat closes the dialog, and all other keys
			// are swallowed, so the dialog cannot be left any other way.
			_dialog.setOnKeyListener((new DialogInterface.OnKeyListener() { //监听按键
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) { // 监听返回键
							_dialog.dismiss();
						return true;
					}
					return true;
				}
			}));
		}
		/**
		 * Numbers of 11 characters or fewer are dialed as given. Longer ones are cut to start at
		 * the first '1'. Example: "+8613812345678" has 14 characters and its first '1' is at index
		 * 3, giving "13812345678". If there is no '1', the number is dialed unchanged.
		 */
		protected void dial(String phoneNum) {
			
			String phone = phoneNum;
			//如果拨打的电话包含前缀，去除前缀
			if (phone.length() > 11) {
				for (int i = 0; i < phone.length(); i++) {
					//从第一个电话号码（前面可能有0或者+86等等）开始
					if('1'==phone.charAt(i)){
						phone = phoneNum.substring(i);
						break;
					} 
				}
				
			}
			//标记为本应用发起的通话
			DialWindowService.isAppCall = true;
			// ACTION_CALL places the call directly without the dialer, so it needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+phone));
			startActivity(intent);
			
		}

		/**
		 * The flag is a static field shared with DialWindowService; clearing it here means calls
		 * made after this screen closes are no longer marked as started by the app.
		 */
		@Override
		protected void onDestroy() {
			//清除本应用拨号标记
			DialWindowService.isAppCall = false;
			super.onDestroy();
		}
}
