/*
 * Runs a parcel pickup entry form. It prefills a RequestCommitReceiveInfo from one of three launch
 * extras, then lets the courier choose a settlement type and enter the waybill, goods, weight and
 * freight. Dialogs handle volume weight and the insured-value and collection-on-delivery fees.
 * Sender and receiver details live in a Bundle that PersonReceiveInfoActivity fills and returns.
 * On commit, checkInput runs first, initCommitInfo copies the form, that bundle and the fee fields
 * into commitInfo, a confirm dialog echoes them, and confirming posts commitInfo. An accepted
 * response clears the form for the next parcel. The dialogs, the summary panel and the submit path
 * share the fee fields ProtectFee, ProtectedFee, Factorage and AddtionalFee and the bank fields.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.RequestCommitReceiveInfo;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.DES3Utils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ReceiveActivity 
 * @Description: 收件录入
 *
 */
public class ReceiveActivity extends BaseActivity implements OnClickListener{
	private int num=0;
	private TextView tv_person_info;
	private Button btn_commit;
	private Boolean calculate = true;
	private Boolean service = true;
	private Button btn_post_1;
	private Button btn_post_2;
	private Button btn_post_3;
	/**
	 * Waybill number field; scanning fills it, the auto-create checkbox disables it, and
	 * cannotChange locks it in the modes that reopen an existing waybill.
	 */
	private EditText et_details_num; 
	private EditText et_month_post_num;//月结编号
	private EditText et_add_name;
	private EditText et_weight;
	private EditText et_add_transportation_expense;
	private EditText et_add_statement;
	private EditText et_height;
	private EditText et_with;
	private EditText et_length;
	private Window calculationWindow;
	private TextView tv_add_service;//点击增值服务
	private TextView tv_all_money_num;
	private TextView tv_transportation_expense;//运费
	private TextView tv_extra_money_num;
	private TextView tv_calculate;//折算
	private LinearLayout ll_receive1;//保价增值
	private LinearLayout ll_receive2;//代收货款
	private LinearLayout ll_receive3;
	private LinearLayout ll_receive4;
	private LinearLayout added_services;//增值服务
	private ScrollView sv_scroll;
	private TextView tv_auto_create;//自动生成
	private CheckBox cb_auto_create;
	private View ll_month;//月结布局
	private View rl_add_info;//寄件收件信息
	private ImageView iv_goto_scan;

	/**
	 * The add-service or volume dialog currently open; showMyDialog replaces it on every call and
	 * its inner listeners dismiss it through this field.
	 */
	private AlertDialog alertDialog;
	/** 投保金额 */
	private TextView tv_Valuation_value;
	/** 保价费 */
	private TextView tv_Valuation_receivable;
	/** 代收货款金额 */
	private TextView tv_collection_delivery;
	/** 代收货款手续费 */
	private TextView tv_delivery_charge;
	/** 收款银行卡号*/
	private TextView tv_Car_No;
	/** 银行卡类型*/
	private TextView tv_bank_type;

	/**
	 * Main-thread handler used only to defer the scroll in scrollToBottom.
	 */
	private final Handler mHandler = new Handler();
	private View ll_volume_calculation;
	/**
	 * Upper limit for the insured value in the add-service dialog; a larger entry is reset to
	 * 20000.00 with its fee.
	 */
	private Double maxValue = 20000d;
	
	/**
	 * Parcel dimensions set by the volume dialog or prefilled in JSON mode; initCommitInfo copies
	 * them into commitInfo and clear resets all three to 0.
	 */
	private double Length;
	private double Wide;
	private double High;
	/**
	 * Built in initData, filled by initCommitInfo just before confirmation, posted by doPost and
	 * replaced with a fresh object by clear after an accepted post.
	 */
	private RequestCommitReceiveInfo commitInfo = null;
	/**
	 * Sender and receiver details keyed SendPhone, ReceiveName and so on; checkInput and
	 * initCommitInfo read these same keys. It is null only after clear, until
	 * PersonReceiveInfoActivity returns a new one.
	 */
	private Bundle bundle;
	/**
	 * 1 and 2 keep freight editable and differ only in the AccountType that initCommitInfo
	 * derives; 3 also needs a merchant number and sends freight as 0.
	 */
	private int type = 0;//结算方式，0为未选择，3为月结
	/**
	 * The four fee fields are written when the add-service dialog is confirmed, rounded to two
	 * places; a value of 0 means that service is off.
	 */
	private double ProtectFee = 0;//保价值
	private double ProtectedFee = 0;//保价费
	private double Factorage = 0;//代收手续费
	private double AddtionalFee = 0;//增值费用
	/**
	 * Set together with bankType by the add-service dialog, so bankType is non-null whenever this
	 * is non-null; null means no collection-on-delivery account.
	 */
	private String BankCardNumber = null;//银行卡号
	private String bankType = null;//开户行
	/**
	 * Both states are reset each time the add-service dialog opens and are toggled by its two
	 * buttons; isCheck and dialog() choose which rows to show from them.
	 */
	private int support_State = 0;//是否支持保价 0为支持，1为不支持
	private int collection_state = 1;//是否支持代收货款  0为支持，1为不支持
	/**
	 * Kept in step with the checkbox by both its listener and the tv_auto_create click.
	 */
	private Boolean autoCreate = false;//是否自动生成运单号，默认为否
	private int serviceState = 1;
	/**
	 * Set by initData for the JSON and add modes; together with hasPost it decides whether leaving
	 * reports ResultMoreOrder.
	 */
	private boolean fromMyTask = false;
	/**
	 * Set only in the fetch_order_activity mode; the back icon reports ResultMoreOrder whenever
	 * this is true.
	 */
	private boolean fromFetchOrderActivity = false;
	
	/**
	 * Set after the server accepts a post and never reset, so later exits still report
	 * ResultMoreOrder.
	 */
	private boolean hasPost = false;//是否提交过
	
	
	/**
	 * Result code handed to the launching activity when a pickup was recorded in a task or
	 * fetch-order launch.
	 */
	public static final int ResultMoreOrder = 456;
	/**
	 * Copied into commitInfo.isAdd at submit; false in the two modes that reopen an existing
	 * waybill, true otherwise and again after clear.
	 */
	private boolean isAdd = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound before initData writes to them and before listeners are
		// attached.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);
		initTitle("揽件录入");
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// && binds tighter than ||, so this reports ResultMoreOrder after an accepted post
				// in a task launch, and on every exit from the fetch-order launch.
				if(hasPost && fromMyTask || fromFetchOrderActivity){
					setResult(ResultMoreOrder);
					finish();
				}else{
					finish();
				}
			}
		});
		// initData writes into the views and cannotChange disables them, so findview has to run
		// first.
		findview();
		initData();
		setClickListener();
		setListener();
	}
	
	/**
	 * Returns the key's string, or null when the lookup throws JSONException, which org.json does
	 * for a missing key; the exception is only printed.
	 */
	private String fromJson( JSONObject obj, String key){
		String s = null;
		try {
			if(obj.get(key) != null){
				s = obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	

	/**
	 * Picks a launch mode by which extra is present: a mobileBodyStr JSON string, an add bundle or
	 * a fetch_order_activity bundle; with none, the form starts empty and editable. It then
	 * mirrors commitInfo into the fields and builds the person bundle.
	 */
	private void initData() {
		
		commitInfo = new RequestCommitReceiveInfo();
			
		isAdd  = true;
		
		// JSON mode reopens an existing waybill: the number is locked, and most fields are read
		// from the Datas object.
		if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("mobileBodyStr"))){
			isAdd = false;
			cannotChange();
			fromMyTask = true;
			String mobileBodyStr = getIntent().getStringExtra("mobileBodyStr");
			try {
				JSONObject jo = new JSONObject(mobileBodyStr);
				JSONObject body = jo.getJSONObject("Datas");
				// WaybillNo is read as a long and turned into text for the number field.
				commitInfo.DeliverCode = ""+body.getLong("WaybillNo");
				commitInfo.fetchOrderNo = fromJson(body,"FetchOrderNo");
				commitInfo.DeliverFeeType = body.getInt("DeliverFeeType");
				commitInfo.SendName = fromJson(body,"SendName");
				// Phones arrive encrypted and are decrypted with DES3Utils; a decrypt failure is
				// printed, leaves that phone unset, and the remaining fields are still read.
				try {
					if(fromJson(body,"SendPhone") != null){
						String sendPhone = fromJson(body,"SendPhone");
						commitInfo.SendPhone = DES3Utils.decryptMode(sendPhone);
					}
					if(fromJson(body,"ReceivePhone") != null){
						String receivePhone = fromJson(body,"ReceivePhone");
						commitInfo.ReceivePhone = DES3Utils.decryptMode(receivePhone);
					}
						
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				commitInfo.DrpProvince = fromJson(body,"DrpProvince");
				commitInfo.DrpCity = fromJson(body,"DrpCity");
				commitInfo.DrpArea = fromJson(body,"DrpArea");
				commitInfo.SendAddress = fromJson(body,"SendAddress");
				commitInfo.ReceiveName = fromJson(body,"ReceiveName");
				commitInfo.ReceiveProvince = fromJson(body,"ReceiveProvince");
				commitInfo.ReceiveCity = fromJson(body,"ReceiveCity");
				commitInfo.ReceiveArea = fromJson(body,"ReceiveArea");
				commitInfo.ReceiveAddress = fromJson(body,"ReceiveAddress");
				// getDouble and getInt throw JSONException for a missing key; the outer catch then
				// skips every field after the one that failed.
				commitInfo.AcceptAmount = body.getDouble("AcceptAmount");
				if(body.get("FinacialWeight") != null){
					commitInfo.FinacialWeight = body.getDouble("FinacialWeight");
				}
				// Chained assignment keeps the activity fee field equal to commitInfo, so the
				// add-service dialog opens with these amounts.
				ProtectedFee = commitInfo.ProtectedFee = body.getDouble("ProtectedFee");
				commitInfo.SendGoodsNum = body.getInt("SendGoodsNum");
				commitInfo.MerchantNo =  fromJson(body,"MerchantNo");
				commitInfo.Remark =  fromJson(body,"Remark");
				commitInfo.SendGoodsName =  fromJson(body,"SendGoodsName");
				// Dimensions go into both places so the volume dialog prefills them and
				// initCommitInfo sends them back unchanged.
				Length = commitInfo.Long =  body.getDouble("Long");
				Wide = commitInfo.Wide =  body.getDouble("Wide");
				High = commitInfo.High =  body.getDouble("High");
				ProtectFee = commitInfo.ProtectFee = body.getDouble("ProtectFee");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if(getIntent() != null && getIntent().getBundleExtra("add") != null){
			isAdd = true;
			fromMyTask = true;
			Bundle bundle = getIntent().getBundleExtra("add");
			
			commitInfo.fetchOrderNo = bundle.getString("FetchOrderNo");//取件单号
			
			try {
				
				if(bundle.get("MobilePhone") != null){
					String sendPhone = bundle.getString("MobilePhone");
					commitInfo.SendPhone = DES3Utils.decryptMode(sendPhone);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			commitInfo.SendName = bundle.getString("SendBy");//寄件人
			commitInfo.DrpProvince = bundle.getString("SendProvinceName");//发件省
			commitInfo.DrpCity = bundle.getString("SendCityName");//发件市
			commitInfo.DrpArea = bundle.getString("SendAreaName");//发件区县
			commitInfo.SendAddress = bundle.getString("SendAddress");//发件详细地址
		}else if(getIntent() != null && getIntent().getBundleExtra("fetch_order_activity") != null){
			isAdd = false;
			cannotChange();
			fromFetchOrderActivity = true;
			 Bundle bundle = getIntent().getBundleExtra("fetch_order_activity");
			 
			 commitInfo.fetchOrderNo = bundle.getString("FetchOrderNo");//取件单号
			 commitInfo.DeliverCode = bundle.getLong("WaybillNo") + "";
			 // TotalWeight is stored as an int; adding 0.0 widens it to double, e.g. 3 becomes 3.0
			 // in the weight field.
			 commitInfo.FinacialWeight = bundle.getInt("TotalWeight") + 0.0;
			 commitInfo.SendGoodsName = bundle.getString("GoodMark");
			 commitInfo.Remark = bundle.getString("Remark");
			 
			 try {	
					if(bundle.get("SendMobilePhone") != null){
						String sendPhone = bundle.getString("SendMobilePhone");
						commitInfo.SendPhone = DES3Utils.decryptMode(sendPhone);
					}
					if(bundle.get("ToMobile") != null){
						String receivePhone = bundle.getString("ToMobile");
						commitInfo.ReceivePhone = DES3Utils.decryptMode(receivePhone);
					}
					
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 
			 commitInfo.SendName = bundle.getString("SendBy");//寄件人
			 commitInfo.DrpProvince = bundle.getString("SendProvince");//发件省
			 commitInfo.DrpCity = bundle.getString("SendCity");//发件市
			 commitInfo.DrpArea = bundle.getString("SendArea");//发件区县
			 commitInfo.SendAddress = bundle.getString("SendAddress");//发件详细地址
			 
			 commitInfo.ReceiveName = bundle.getString("ToName");
			 commitInfo.ReceiveProvince = bundle.getString("ToProvince");
			 commitInfo.ReceiveCity = bundle.getString("ToCity");
			 commitInfo.ReceiveArea = bundle.getString("ToArea");
			 commitInfo.ReceiveAddress = bundle.getString("ToAddress");
		}
				
		// Only non-empty values are written, so fields left blank keep their hints.
		if(commitInfo.FinacialWeight != null){
			et_weight.setText(""+commitInfo.FinacialWeight);
		}
		
		if(!Utils.isNull(commitInfo.DeliverCode)){
			et_details_num.setText(commitInfo.DeliverCode);
		}
	
		// Highlights the button matching DeliverFeeType and sets type to match; any other value
		// leaves type unchanged, so checkInput asks for a settlement choice.
		switch (commitInfo.DeliverFeeType) {
		case 1:
			type = 1;
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_1.setTextColor(Color.WHITE);
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_2.setTextColor(Color.BLACK);
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_3.setTextColor(Color.BLACK);
			ll_month.setVisibility(View.GONE);
			break;
		case 2:
			type = 2;
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_2.setTextColor(Color.WHITE);
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_1.setTextColor(Color.BLACK);
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_3.setTextColor(Color.BLACK);
			ll_month.setVisibility(View.GONE);
			break;
		case 3:
			type = 3;
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_3.setTextColor(Color.WHITE);
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_1.setTextColor(Color.BLACK);
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_2.setTextColor(Color.BLACK);
			ll_month.setVisibility(View.VISIBLE);
			if(!Utils.isNull(commitInfo.MerchantNo)){
				et_month_post_num.setText(commitInfo.MerchantNo);
			}
			
			break;
		}
		
		if(!Utils.isNull(commitInfo.SendGoodsName)){
			et_add_name.setText(commitInfo.SendGoodsName);
		}
		// An AcceptAmount of 0 or less leaves the freight field empty.
		if(commitInfo.AcceptAmount > 0){
			et_add_transportation_expense.setText("" + commitInfo.AcceptAmount);
		}
		if(!Utils.isNull(commitInfo.Remark)){
			et_add_statement.setText(commitInfo.Remark);
		}
		
		
		// Builds the person bundle from commitInfo. It is passed to PersonReceiveInfoActivity for
		// editing and read back by checkInput and initCommitInfo, so the key names must match
		// theirs. After initData the bundle is never null; checkInput's null branch only applies
		// after clear.
		bundle = new Bundle();
		bundle.putString("SendPhone", commitInfo.SendPhone);
		bundle.putString("SendName", commitInfo.SendName);
		bundle.putString("DrpProvince", commitInfo.DrpProvince);
		bundle.putString("DrpCity", commitInfo.DrpCity);
		bundle.putString("DrpArea", commitInfo.DrpArea);
		bundle.putString("SendAddress", commitInfo.SendAddress);
		
		bundle.putString("ReceivePhone", commitInfo.ReceivePhone);
		bundle.putString("ReceiveName", commitInfo.ReceiveName);
		bundle.putString("ReceiveProvince", commitInfo.ReceiveProvince);
		bundle.putString("ReceiveCity", commitInfo.ReceiveCity);
		bundle.putString("ReceiveArea", commitInfo.ReceiveArea);
		bundle.putString("ReceiveAddress", commitInfo.ReceiveAddress);
		// Stored as text; initCommitInfo parses it back only when it is neither null nor the text
		// null.
		bundle.putString("ReciveExpressId", "" + commitInfo.ReciveExpressId);
		
		
		
	}

	/**
	 * Locks waybill entry for the modes that reopen a waybill: it hides auto-create and scanning
	 * and shows the fixed number centred on a transparent background. clear undoes everything here
	 * except the gravity and background.
	 */
	private void cannotChange() {
		tv_auto_create.setClickable(false);
		tv_auto_create.setEnabled(false);
		tv_auto_create.setVisibility(View.GONE);
		cb_auto_create.setEnabled(false);
		cb_auto_create.setVisibility(View.GONE);
		et_details_num.setEnabled(false);
		et_details_num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		et_details_num.setBackgroundColor(0x00FFFFFF);
		iv_goto_scan.setEnabled(false);
		iv_goto_scan.setVisibility(View.GONE);
	}
	/**
	 * Binds every view, and attaches myTextWatcher to weight and freight so a lone dot or a
	 * leading zero is wiped as the user types.
	 */
	private void findview() {
		cb_auto_create = (CheckBox) findViewById(R.id.cb_auto_create);
		ll_month = findViewById(R.id.ll_month);
		rl_add_info = findViewById(R.id.rl_add_info);
		ll_volume_calculation = findViewById(R.id.ll_volume_calculation);
		iv_goto_scan = (ImageView) findViewById(R.id.iv_goto_scan);//扫描单号
		sv_scroll = (ScrollView) findViewById(R.id.sv_scroll);
		et_details_num = (EditText) findViewById(R.id.et_details_num);
		et_month_post_num = (EditText) findViewById(R.id.et_month_post_num);
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_weight.addTextChangedListener(new myTextWatcher(et_weight));
		et_add_transportation_expense = (EditText) findViewById(R.id.et_add_transportation_expense);
		et_add_transportation_expense.addTextChangedListener(new myTextWatcher(et_add_transportation_expense));
		et_add_statement = (EditText) findViewById(R.id.et_add_statement);
		et_height = (EditText) findViewById(R.id.et_height);
		et_with = (EditText) findViewById(R.id.et_with);
		et_length = (EditText) findViewById(R.id.et_length);

		tv_add_service = (TextView) findViewById(R.id.tv_add_service);
		tv_all_money_num = (TextView) findViewById(R.id.tv_all_money_num);
		
		tv_transportation_expense = (TextView) findViewById(R.id.tv_transportation_expense);
		tv_extra_money_num = (TextView) findViewById(R.id.tv_extra_money_num);
		tv_calculate = (TextView) findViewById(R.id.tv_calculate);
		
		tv_person_info = (TextView) findViewById(R.id.tv_person_info);
		tv_auto_create = (TextView) findViewById(R.id.tv_auto_create);
		
		btn_post_1 = (Button) findViewById(R.id.btn_post_1);
		btn_post_2 = (Button)findViewById(R.id.btn_post_2);
		btn_post_3 = (Button)findViewById(R.id.btn_post_3);
		
		btn_commit = (Button) findViewById(R.id.btn_commit);
		added_services= (LinearLayout)findViewById(R.id.added_services);
		
		ll_receive1 = (LinearLayout)findViewById(R.id.ll_receive1);
		ll_receive2= (LinearLayout)findViewById(R.id.ll_receive2);
		ll_receive3= (LinearLayout)findViewById(R.id.ll_receive3);
		ll_receive4= (LinearLayout)findViewById(R.id.ll_receive4);
		

		tv_Valuation_value = (TextView) findViewById(R.id.tv_Valuation_value);
		tv_Valuation_receivable = (TextView) findViewById(R.id.tv_Valuation_receivable);
		tv_collection_delivery = (TextView) findViewById(R.id.tv_collection_delivery);
		tv_delivery_charge = (TextView) findViewById(R.id.tv_delivery_charge);
		tv_Car_No = (TextView) findViewById(R.id.tv_Car_No);
		tv_bank_type = (TextView) findViewById(R.id.tv_bank_type);

	}

	private void setClickListener() {
		iv_goto_scan.setOnClickListener(this);
		rl_add_info.setOnClickListener(this);
		btn_post_1.setOnClickListener(this);
		btn_post_2.setOnClickListener(this);
		btn_post_3.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		tv_add_service.setOnClickListener(this);
		tv_auto_create.setOnClickListener(this);
		tv_calculate.setOnClickListener(this);
	}

	/**
	 * While the checkbox is checked, the number field holds placeholder text and is disabled
	 * together with scanning; unchecking clears it. initCommitInfo reads the checkbox rather than
	 * the text, so the placeholder is never submitted.
	 */
	private void setListener() {
		cb_auto_create.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					autoCreate = true;
					et_details_num.setEnabled(false);
					et_details_num.setText("自动生成运单号");
					iv_goto_scan.setEnabled(false);
				}else{
					autoCreate = false;
					et_details_num.setEnabled(true);
					et_details_num.setText("");
					iv_goto_scan.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Handles the views registered in setClickListener; the dialog buttons have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing the checkbox also fires its own listener, which updates the number field and
		// autoCreate as well.
		case R.id.tv_auto_create:
			if(!autoCreate){
				cb_auto_create.setChecked(true);
				autoCreate = true;
			}else{
				cb_auto_create.setChecked(false);
				autoCreate = false;
			}
			break;
		case R.id.iv_goto_scan:
			// The scan result returns through onActivityResult, which uses this view id as the
			// request code.
			Intent intent = new Intent(ReceiveActivity.this,CaptureActivityPortrait.class);
			startActivityForResult(intent,R.id.iv_goto_scan);
			break;
		case R.id.btn_commit:
			commitReceiveInfo();
			break;
		// Types 1 and 2 share this reset: the merchant number is cleared and hidden, and freight
		// becomes editable again after type 3 disabled it.
		case R.id.btn_post_1:
			type = 1;
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_1.setTextColor(Color.WHITE);
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_2.setTextColor(Color.BLACK);
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_3.setTextColor(Color.BLACK);
			et_month_post_num.setText("");
			ll_month.setVisibility(View.GONE);
			et_add_transportation_expense.setEnabled(true);
			et_add_transportation_expense.setHint("添加运费");
			break;
		case R.id.btn_post_2:
			type = 2;
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_2.setTextColor(Color.WHITE);
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_1.setTextColor(Color.BLACK);
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_3.setTextColor(Color.BLACK);
			et_month_post_num.setText("");
			ll_month.setVisibility(View.GONE);
			et_add_transportation_expense.setEnabled(true);
			et_add_transportation_expense.setHint("添加运费");
			break;
		// Monthly settlement disables and clears freight, because initCommitInfo sends 0 for type
		// 3, and shows the merchant-number row that checkInput then requires.
		case R.id.btn_post_3:
			type = 3;
			btn_post_3.setBackgroundResource(R.drawable.bg_btn_post2);
			btn_post_3.setTextColor(Color.WHITE);
			btn_post_1.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_1.setTextColor(Color.BLACK);
			btn_post_2.setBackgroundResource(R.drawable.bg_btn_post);
			btn_post_2.setTextColor(Color.BLACK);
			ll_month.setVisibility(View.VISIBLE);
			et_add_transportation_expense.setEnabled(false);
			et_add_transportation_expense.setText("");
			et_add_transportation_expense.setHint("月结");
			break;
		// Passes the current person bundle so the editor can prefill it; the edited bundle comes
		// back as the result extra.
		case R.id.rl_add_info:
			if(bundle != null){
				Intent intent3= new Intent(this,PersonReceiveInfoActivity.class);
				intent3.putExtra("Info", bundle);
				startActivityForResult(intent3, R.id.rl_add_info);
			}else{
				Intent intent3= new Intent(this,PersonReceiveInfoActivity.class);
				startActivityForResult(intent3, R.id.rl_add_info);
			}
			break;
		case R.id.tv_calculate:
			showMyDialog(R.id.tv_calculate);
			break;
		case R.id.tv_add_service:
			showMyDialog(R.id.tv_add_service);
			break;

		
		}
	}

	/**
	 * The post itself happens only when the user confirms in the dialog; the info label is reset
	 * even if that dialog is then cancelled.
	 */
	private void commitReceiveInfo() {
		if(checkInput()){
			initCommitInfo();
			dialog();
			tv_person_info.setText("添加寄收件人信息");
		}
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure with a toast: waybill
	 * present, settlement chosen, merchant number for type 3, every person-bundle entry, a numeric
	 * destination id, goods name, weight in the range (0, 50], freight of at least 3.5 unless type
	 * 3, and a bank name for a saved card. Returns true only when every check passes.
	 */
	private boolean checkInput(){
		boolean isValid = false;
		// A checked auto-create box counts as a waybill number, so an empty number field is
		// accepted then.
		if((cb_auto_create.isChecked() || et_details_num.getText().toString().length() > 0)){			
			if(type == 0){
				Toast.makeText(getApplicationContext(), "请选择结算方式", Toast.LENGTH_LONG).show();
			}else if(type == 3 && et_month_post_num.getText().toString().length() <= 0){
				Toast.makeText(getApplicationContext(), "请填写月结编号", Toast.LENGTH_LONG).show();
			}else if(bundle == null){
				Toast.makeText(getApplicationContext(), "请填写寄收件人信息", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceivePhone"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceiveName"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceiveProvince"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceiveCity"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceiveArea"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("ReceiveAddress"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("SendPhone"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("SendName"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("DrpProvince"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("DrpCity"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("DrpArea"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(bundle.getString("SendAddress"))){
				Toast.makeText(getApplicationContext(), "寄收件人信息不全", Toast.LENGTH_LONG).show();
			}else{
				// When present, ReciveExpressId must parse as an int; otherwise the method returns
				// false at once.
				if(bundle.getString("ReciveExpressId") != null){
					try{
						Integer.parseInt(bundle.getString("ReciveExpressId"));
					}catch(NumberFormatException e){
						Toast.makeText(getApplicationContext(), "目的站点ID必须为数字", Toast.LENGTH_LONG).show();
						return isValid;
					}
				}
				
				if(et_add_name.getText().toString().length() <=0){
					Toast.makeText(getApplicationContext(), "请填写托寄物名称", Toast.LENGTH_LONG).show();
				}else if(et_weight.getText().toString().length() <= 0){
					Toast.makeText(getApplicationContext(), "请确定托寄物重量", Toast.LENGTH_LONG).show();
				}else if(0<Double.parseDouble(et_weight.getText().toString()) && Double.parseDouble(et_weight.getText().toString()) <= 50){
					if(type != 3){
						if(et_add_transportation_expense.getText().toString().length() <=0){
							Toast.makeText(getApplicationContext(), "请确定运费", Toast.LENGTH_LONG).show();
						}else if(3.5 > Double.parseDouble(et_add_transportation_expense.getText().toString())){
							Toast.makeText(getApplicationContext(), "运费填写错误", Toast.LENGTH_LONG).show();
						}else{
							// A saved card number needs a non-empty bank name; because the dialog
							// sets both together, bankType is non-null here whenever
							// BankCardNumber is.
							if(BankCardNumber == null || (BankCardNumber != null && bankType.length() > 0)){
								isValid = true;
							}else{
								Toast.makeText(getApplicationContext(), "请填写开户行", Toast.LENGTH_LONG).show();
							}
						}
					}else{
						if(BankCardNumber == null || (BankCardNumber != null && bankType.length() > 0)){
							isValid = true;
						}else{
							Toast.makeText(getApplicationContext(), "请填写开户行", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), "重量填写有误", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), "输入或扫描单号", Toast.LENGTH_LONG).show();
		}
		return isValid;
	}
	
	/**
	 * Copies the form, the person bundle and the fee fields into commitInfo just before
	 * confirmation. It relies on checkInput having passed, since it parses the weight and reads
	 * the bundle without checks.
	 */
	private void initCommitInfo(){
		commitInfo.IsAutoWaybillNo = cb_auto_create.isChecked();
		commitInfo.isAdd = isAdd;
		// With auto-create the number is sent as null, so the placeholder text is never submitted.
		if(!commitInfo.IsAutoWaybillNo){
			commitInfo.DeliverCode = et_details_num.getText().toString();
		}else{
			commitInfo.DeliverCode = null;
		}
		commitInfo.DeliverFeeType = type;
		commitInfo.MerchantNo = et_month_post_num.getText().toString();
		// AccountType is 1 for types 1 and 3 and 2 for type 2.
		if(type == 1 || type == 3){
			commitInfo.AccountType = 1;
		}else{
			commitInfo.AccountType = 2;
		}
		commitInfo.SendPhone = bundle.getString("SendPhone");
		commitInfo.SendName = bundle.getString("SendName");
		
		commitInfo.DrpProvince = bundle.getString("DrpProvince");
		commitInfo.DrpCity = bundle.getString("DrpCity");
		commitInfo.DrpArea = bundle.getString("DrpArea");
		commitInfo.SendAddress = bundle.getString("SendAddress");
		
		commitInfo.ReceivePhone = bundle.getString("ReceivePhone");
		commitInfo.ReceiveName = bundle.getString("ReceiveName");
		commitInfo.ReceiveProvince = bundle.getString("ReceiveProvince");
		commitInfo.ReceiveCity = bundle.getString("ReceiveCity");
		commitInfo.ReceiveArea = bundle.getString("ReceiveArea");
		commitInfo.ReceiveAddress = bundle.getString("ReceiveAddress");
		if(bundle.getString("ReciveExpressId") != null && 
				!bundle.getString("ReciveExpressId").equals("null")){
			commitInfo.ReciveExpressId = Integer.parseInt(bundle.getString("ReciveExpressId"));
		}
		
		commitInfo.SendGoodsName = et_add_name.getText().toString();
		// A goods count read in JSON mode is kept; otherwise it defaults to 1.
		if(commitInfo.SendGoodsNum <= 0){
			commitInfo.SendGoodsNum = 1;
		}
		commitInfo.Number = 1;
		commitInfo.FinacialWeight = Double.parseDouble(et_weight.getText().toString());
		commitInfo.Long = Length;
		commitInfo.Wide = Wide; 
		commitInfo.High = High;
		
		// Monthly settlement sends freight as 0; otherwise the freight text is rounded, and empty
		// text gives 0 through round.
		if(type == 3){
			commitInfo.AcceptAmount = 0;
		}else{
			commitInfo.AcceptAmount = round(et_add_transportation_expense.getText().toString());
		}
		
		// Fees pass through round as text, so each is sent with at most two decimals, e.g. 1.236
		// becomes 1.24.
		commitInfo.ProtectFee = round(""+ProtectFee);
		commitInfo.ProtectedFee = round(""+ProtectedFee);
		commitInfo.Factorage = round(""+Factorage);
		commitInfo.BankCardNumber = BankCardNumber;
		commitInfo.BankCardName = bankType;
		commitInfo.Remark = et_add_statement.getText().toString();
		commitInfo.SendCompany = "";
		commitInfo.FactorageFee = round(""+AddtionalFee);
		commitInfo.version = "1";
	}
	
	/**
	 * Shows a progress dialog that a touch outside does not dismiss, attaches the logged-in user
	 * from the application object, and posts commitInfo. Both callbacks close that dialog first.
	 */
	private void doPost(){
		final ProgressDialog pd = showProgressDialog("提交中...");
		
		RunningFishApplication rfa = (RunningFishApplication) getApplication();
		commitInfo.initUser(rfa.user);
		HttpUtils.getInstance().post("https://api.example/api/ExpressOrder/ExpressEntering/AddExpressOrder" , commitInfo , new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				closeDialog(pd);
				// Only this response code counts as accepted. It clears the form for the next
				// parcel and sets hasPost so back navigation can report ResultMoreOrder; any other
				// code only shows the server's message.
				if(t.mobileHead.code.equals("AU_001")){
					clear();
					new AlertDialog.Builder(ReceiveActivity.this)
					.setTitle("消息提示")
					.setMessage(t.mobileHead.message)
					.setPositiveButton("确认", null)
					.show();
					
					hasPost = true;
				}else{
					new AlertDialog.Builder(ReceiveActivity.this)
					.setTitle("消息提示")
					.setMessage(t.mobileHead.message)
					.setPositiveButton("确认", null)
					.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(pd);
				if(t != null){
					t.printStackTrace();	
				}
				// HTTP 500 is checked before the exception type. Then timeouts, refused
				// connections and other IOExceptions get the network toast, and JSON parse errors
				// get the retry toast; any other error shows nothing.
				if(errorNo == 500){
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}else if(t != null){
					if(t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || t instanceof IOException){
						Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
					}else if(t instanceof JsonParseException || t instanceof JSONException){//解析错误
						Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
					}
				}
			}
			
		},true);
	}
	
	
	
	/**
	 * The request codes are the view ids used to launch the scanner and the person editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case R.id.iv_goto_scan:
			// Missing data, or a missing or empty result extra, all show the same no-number toast
			// and leave the field as it was.
			if(data != null){
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result + "");
				if(result != null && result.length() > 0){
					et_details_num.setText(result);
				}
				else{
					Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rl_add_info:
			// Any returned data replaces the bundle with its result extra and marks the info as
			// added; with no data the previous bundle stays.
			if(data != null){
				tv_person_info.setText("添加寄收件人信息成功");
				bundle = data.getBundleExtra("result");
			}
			break;
		}
	}

	/**
	 * Posting defers the scroll to a later main-thread message, after the work in progress has
	 * finished.
	 */
	private void scrollToBottom() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sv_scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Shows a new, empty dialog first; initWindow then puts the layout chosen by id into its
	 * window.
	 */
	private void showMyDialog(int id) {//根据id的不同，显示不同的对话框
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		initWindow(id);
	}

	/**
	 * Does nothing when calculationWindow is set or no dialog exists. Each case wires its inputs
	 * straight to the shared fields.
	 */
	private void initWindow(final int id) {
		if (calculationWindow != null || alertDialog == null) {
			return;
		}
		Window window = alertDialog.getWindow();
		switch(id){
		case R.id.tv_calculate:
			window.setContentView(R.layout.dialog_volume_calculation);
			// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no edit field of its own;
			// clearing it lets these EditTexts bring up the soft keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			final EditText et_long = (EditText) window
					.findViewById(R.id.et_length);
			// Prefills from commitInfo rather than from Length, Wide and High, and only shows
			// positive values.
			if(commitInfo.Long > 0){
				et_long.setText("" + commitInfo.Long);
			}
			et_long.addTextChangedListener(new myTextWatcher(et_long));
			final EditText et_with = (EditText) window.findViewById(R.id.et_with);
			if(commitInfo.Wide > 0){
				et_with.setText("" + commitInfo.Wide);
			}
			et_with.addTextChangedListener(new myTextWatcher(et_with));
			final EditText et_height = (EditText) window
					.findViewById(R.id.et_height);
			if(commitInfo.High > 0){
				et_height.setText("" + commitInfo.High);
			}
			et_height.addTextChangedListener(new myTextWatcher(et_height));
			Button btn_calculation_commit = (Button) window
					.findViewById(R.id.btn_calculation_commit);
			btn_calculation_commit.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View v) {
					// All three empty closes with no change; all three filled computes; a partial
					// set shows a toast and keeps the dialog open.
					if(et_long.getText().toString().length() == 0 && et_with.getText().toString().length() == 0 && 
							et_height.getText().toString().length() == 0){
						alertDialog.dismiss();
					}else if(et_long.getText().toString().length() > 0 && 
							et_with.getText().toString().length() > 0 && et_height.getText().toString().length() > 0){
						// The dimensions are stored whether or not the weight changes, and
						// initCommitInfo sends them.
						Length = Double.parseDouble(et_long.getText().toString());
						Wide = Double.parseDouble(et_with.getText().toString());
						High = Double.parseDouble(et_height.getText().toString());
						// Volumetric weight is L×W×H/6000 to three decimals, e.g. 30×20×10 = 6000
						// gives 1.000. It fills an empty weight, and replaces an entered weight
						// only when it is larger: with 2 entered, 1.000 leaves it.
						if(et_weight.getText().toString().length() <= 0){
							DecimalFormat df = new DecimalFormat("0.000");
							Double db1 = (Length * Wide * High) / 6000.00;
							String db2 = df.format(db1);
							et_weight.setText(db2);
						}else{
							if((Length * Wide * High) / 6000.0 > Double.parseDouble(et_weight.getText().toString())){
								DecimalFormat df = new DecimalFormat("0.000");
								Double db1 = (Length * Wide * High) / 6000.00;
								String db2 = df.format(db1);
								et_weight.setText(db2);
							}
							
						}
						alertDialog.dismiss();
					}else{
						Toast.makeText(getApplicationContext(), "长宽高一个都不能少", Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		// Builds the insured-value and collection-on-delivery dialog. The current fee fields
		// prefill it, and its confirm button writes them back and refreshes the summary through
		// isCheck.
		case R.id.tv_add_service:
			window.setContentView(R.layout.dialog_add_service);
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			final View ll_support_value = window.findViewById(R.id.ll_support_value);
			final View ll_collection = window.findViewById(R.id.ll_collection);
			Button btn_calculation_commit2 = (Button) window.findViewById(R.id.btn_calculation_commit);
			final Button btn_support_value = (Button) window.findViewById(R.id.btn_support_value);
			final Button btn_collection = (Button) window.findViewById(R.id.btn_collection);
			final EditText tv_addtional_fee = (EditText) window.findViewById(R.id.tv_addtional_fee);//加收费也就是手续费
			final EditText et_opening_bank = (EditText) window.findViewById(R.id.et_opening_bank);
			// Each opening starts with insurance on and collection off, so confirming without
			// toggling collection back on clears any saved collection amount, card and bank.
			support_State = 0;
			collection_state = 1;
			tv_addtional_fee.setText(AddtionalFee > 0 ? "" + AddtionalFee : "");//增值费用
			final EditText et_value = (EditText) window.findViewById(R.id.et_value);
			// Reloads the insured value and fee from commitInfo, which the confirm handler keeps
			// equal to these fields.
			ProtectFee = commitInfo.ProtectFee;
			et_value.setText(ProtectFee > 0 ? "" + ProtectFee : "");//保价值
			final EditText et_factorage_fee = (EditText) window.findViewById(R.id.et_factorage_fee);
			et_factorage_fee.setText(Factorage > 0 ? "" + Factorage : "");//代收手续费
			// The collection fee is 0.2% of the amount with a floor of 2, e.g. 500 gives 1.0000
			// and shows 2, and 2000 shows 4.0000. A trailing dot is dropped before parsing, so
			// 500. counts as 500.
			et_factorage_fee.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Three digits after the point means length above 4 with a dot fourth from the
					// end, e.g. 12.345. The last digit is cut, which fires this watcher again with
					// 12.34.
					if(s.toString().length() > 4 && s.toString().charAt(s.toString().length() - 4) == '.'){
						Toast.makeText(getApplicationContext(), "精确到小数点后两位", Toast.LENGTH_LONG).show();
						et_factorage_fee.setText(s.toString().substring(0, s.toString().length() - 1));
						et_factorage_fee.setSelection(s.toString().length() - 1);
					}
					
					// An empty amount shows a fee of 0.
					if(s.toString().equals("")){
						tv_addtional_fee.setText("0");
					}
					
					// A lone dot, or a leading zero followed by a digit such as 05, is wiped; 0.5
					// is allowed.
					if(s.toString().equals(".")){
						et_factorage_fee.setText("");
						Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
					}else if(s.toString().length() > 1 && 
							s.toString().charAt(0) == '0' && s.toString().charAt(1) != '.'){
						et_factorage_fee.setText("");
						Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
					}else if(s != null && s.toString().length() > 0){
						String value = s.toString();
						if(value.charAt(value.length() - 1) != '.'){
							double d = Double.parseDouble(value);
							DecimalFormat df = new DecimalFormat("0.0000");
							Double db1 = d * 0.002;
							String db2 = df.format(db1);
							if(Double.parseDouble(db2) < 2){
								tv_addtional_fee.setText("2");
							}else{
								tv_addtional_fee.setText(db2);
							}
						}else{
							String trimmed = value.substring(0, value.length()-1 );
							double dou = Double.parseDouble(trimmed);
							DecimalFormat df = new DecimalFormat("0.0000");
							Double db1 = dou * 0.002;
							String db2 = df.format(db1);
							if(Double.parseDouble(db2) < 2){
								tv_addtional_fee.setText("2");
							}else{
								tv_addtional_fee.setText(db2);
							}
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			final EditText et_bank_num = (EditText) window.findViewById(R.id.et_bank_num);
			et_bank_num.setText(BankCardNumber != null ? BankCardNumber : "");//银行卡号
			et_opening_bank.setText(bankType != null ? bankType : "");//开户行
			final EditText tv_value_should_receive = (EditText) window.findViewById(R.id.tv_value_should_receive);
			ProtectedFee = commitInfo.ProtectedFee;
			tv_value_should_receive.setText(ProtectedFee > 0 ? "" + ProtectedFee : "");//保价费
			// Dismisses first and then saves. With insurance on and a value entered, the value and
			// the fee field's text are stored rounded to two places, otherwise both become 0. With
			// collection on and an amount entered, the amount, card, bank and fee text are stored,
			// otherwise all are cleared.
			btn_calculation_commit2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if(support_State == 0 && et_value.getText().toString().length() > 0){
						ProtectFee = commitInfo.ProtectFee = round(et_value.getText().toString());
						ProtectedFee =round("" + ProtectFee * 0.005);
						ProtectedFee = commitInfo.ProtectedFee = round(tv_value_should_receive.getText().toString());
					}else{
						ProtectFee = commitInfo.ProtectFee = 0;
						ProtectedFee = commitInfo.ProtectedFee = 0;
					}
					if(collection_state == 0 && et_factorage_fee.getText().toString().length() > 0){
						Factorage = round(et_factorage_fee.getText().toString());
						BankCardNumber = et_bank_num.getText().toString();
						bankType = et_opening_bank.getText().toString();
						AddtionalFee = round("" + Factorage * 0.01);
						AddtionalFee = round(tv_addtional_fee.getText().toString());
					}else{
						Factorage = 0;
						BankCardNumber = null;
						AddtionalFee = 0;
						bankType = null;
					}
					// This is only a warning. With collection on, a card without a bank is kept,
					// and checkInput blocks submission until the bank is filled in.
					if(et_bank_num.getText().toString().length() > 0 && et_opening_bank.getText().length() <= 0){
						Toast.makeText(ReceiveActivity.this, "请填写开户行", Toast.LENGTH_LONG).show();
					}
					// Refreshes the main-screen summary from the values just saved.
					isCheck();
				}
			});
			// Each button flips its state between 0 and 1 and shows or hides its input section;
			// the confirm handler reads the states.
			btn_support_value.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View v) {
					if(support_State == 0){
						support_State = 1;
						btn_support_value.setBackgroundResource(R.drawable.bg_btn_service);
						ll_support_value.setVisibility(View.GONE);
					}else if(support_State == 1){
						support_State = 0;
						btn_support_value.setBackgroundResource(R.drawable.bg_btn_service2);
						ll_support_value.setVisibility(View.VISIBLE);
					}
				}
			});
			btn_collection.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View v) {
					if(collection_state == 0){
						collection_state = 1;
						btn_collection.setBackgroundResource(R.drawable.bg_btn_service);
						ll_collection.setVisibility(View.GONE);
					}else if(collection_state == 1){
						collection_state = 0;
						btn_collection.setBackgroundResource(R.drawable.bg_btn_service2);
						ll_collection.setVisibility(View.VISIBLE);
					}
				}
			});
			// 保价值输入：校验格式并按千分之一计算保价费，最低1元，上限20000元
			TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Uses the same three-decimal trim, empty-text handling and lone-dot and
					// leading-zero wipe as the collection watcher, but applied to et_value.
					if(s.toString().length() > 4 && s.toString().charAt(s.toString().length() - 4) == '.'){
						Toast.makeText(getApplicationContext(), "精确到小数点后两位", Toast.LENGTH_LONG).show();
						et_value.setText(s.toString().substring(0, s.toString().length() - 1));
						et_value.setSelection(s.toString().length() - 1);
					}
					
					if(s.toString().equals("")){
						tv_value_should_receive.setText("0");
					}
					
					if(s.toString().equals(".")){
						et_value.setText("");
						Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
					}else if(s.toString().length() > 1 && 
							s.toString().charAt(0) == '0' && s.toString().charAt(1) != '.'){
						et_value.setText("");
						Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
					}else if(s != null && s.toString().length() > 0){
						String value = s.toString();
						if(value.charAt(value.length() - 1) != '.'){
							double d = Double.parseDouble(value);
							// For example, 5000 gives 5.00000; 300 gives 0.30000, which shows the
							// floor of 1; 25000 shows a toast, resets the value to 20000.00 with
							// the cursor after its 8 characters, and sets the fee to 20.00000.
							if(d <= maxValue){
								DecimalFormat df = new DecimalFormat("0.00000");
								Double db1 = d * 0.001;
								String db2 = df.format(db1);
								if(Double.parseDouble(db2) < 1){
									tv_value_should_receive.setText("1");
								}else{
									tv_value_should_receive.setText(db2);
								}
							}else{
								Toast.makeText(getApplicationContext(), "保价最大值为2w元", Toast.LENGTH_LONG).show();
								et_value.setText("20000.00");
								et_value.setSelection(8);
								tv_value_should_receive.setText("20.00000");
							}
						}else{
							String trimmed = value.substring(0, value.length()-1 );
							double dou = Double.parseDouble(trimmed);
							if(dou <= maxValue){
								DecimalFormat df = new DecimalFormat("0.00000");
								Double db1 = dou * 0.001;
								String db2 = df.format(db1);
								if(Double.parseDouble(db2) < 1){
									tv_value_should_receive.setText("1");
								}else{
									tv_value_should_receive.setText(db2);
								}
							}else{
								Toast.makeText(getApplicationContext(), "保价最大值为2w元", Toast.LENGTH_SHORT).show();
								et_value.setText("20000.00");
								et_value.setSelection(8);
								tv_value_should_receive.setText("20.00000");
							}
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			};
			et_value.addTextChangedListener(watcher);
			break;
		}
		
	}

	/**
	 * The dialog is shown before a touch outside is disabled; the caller keeps the returned dialog
	 * to close it later.
	 */
	private ProgressDialog showProgressDialog(String message){
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(message);
		pd.show();
		pd.setCanceledOnTouchOutside(false);
		return pd;
	}
	
	private void closeDialog(ProgressDialog pd){
		// The guard lets both callbacks call this without checking whether the dialog is still
		// showing.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	/**
	 * Refreshes the main-screen summary of added services from the fee fields and the two toggle
	 * states. ll_receive1 goes with the insured amounts, ll_receive2 with the collection amounts,
	 * and ll_receive3 and ll_receive4 follow whether a card number is set. The panel is hidden
	 * when neither service applies.
	 */
	private void isCheck() {
		added_services.setVisibility(View.VISIBLE);
		if (support_State == 0 && collection_state == 0) {// 同时支持保价和代收货款
			/* 保价 和 代收费 */
			if (ProtectFee > 0 && ProtectedFee > 0 && Factorage > 0 && AddtionalFee > 0) {
				
				tv_Valuation_value.setText("" + ProtectFee);
				tv_Valuation_receivable.setText("" + ProtectedFee);
				
				tv_collection_delivery.setText("" + Factorage);
				tv_delivery_charge.setText("" + AddtionalFee);
				
				tv_Car_No.setText(BankCardNumber);//银行卡号
				tv_bank_type.setText(bankType);//开户行
				
				ll_receive1.setVisibility(View.VISIBLE);
				ll_receive2.setVisibility(View.VISIBLE);
				ll_receive3.setVisibility(View.VISIBLE);
				ll_receive4.setVisibility(View.VISIBLE);
			}
			
			/* 保价有值 */
			 else if (ProtectFee > 0 && ProtectedFee > 0) {
				tv_Valuation_value.setText("" + ProtectFee);//弹出框保价值
				tv_Valuation_receivable.setText("" + ProtectedFee);//弹出框保价费
				ll_receive1.setVisibility(View.VISIBLE);
				ll_receive2.setVisibility(View.GONE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
			/* 代收费 */
			else if (Factorage > 0 && AddtionalFee > 0 ) {
				tv_collection_delivery.setText("" + Factorage);
				tv_delivery_charge.setText("" + AddtionalFee);
				tv_Car_No.setText(BankCardNumber);//银行卡号
				tv_bank_type.setText(bankType);//开户行
				ll_receive1.setVisibility(View.GONE);
				ll_receive2.setVisibility(View.VISIBLE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
			/* 都没数值 */
			else {
				added_services.setVisibility(View.GONE);
			}
			
			// The card rows are decided last and override whatever the branch above chose.
			if(BankCardNumber != null){
				if(BankCardNumber.length() > 0){
					ll_receive3.setVisibility(View.VISIBLE);
					ll_receive4.setVisibility(View.VISIBLE);
				}else{
					ll_receive3.setVisibility(View.GONE);
					ll_receive4.setVisibility(View.GONE);
				}
			}
		}else if(collection_state == 0){// 只支持代收货款
			if (Factorage > 0) {
				tv_collection_delivery.setText("" + Factorage);
				tv_delivery_charge.setText("" + AddtionalFee);
				tv_Car_No.setText(BankCardNumber);//银行卡号
				tv_bank_type.setText(bankType);//开户行
				ll_receive1.setVisibility(View.GONE);
				ll_receive2.setVisibility(View.VISIBLE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
			/* 都没数值 */
			else {
				tv_collection_delivery.setText("" + Factorage);
				tv_delivery_charge.setText("" + AddtionalFee);
				tv_Car_No.setText(BankCardNumber);//银行卡号
				tv_bank_type.setText(bankType);//开户行
				ll_receive1.setVisibility(View.GONE);
				ll_receive2.setVisibility(View.GONE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
			if(BankCardNumber != null){
				if(BankCardNumber.length() > 0){
					ll_receive3.setVisibility(View.VISIBLE);
					ll_receive4.setVisibility(View.VISIBLE);
				}else{
					ll_receive3.setVisibility(View.GONE);
					ll_receive4.setVisibility(View.GONE);
				}
			}
		}else if(support_State == 0){// 只支持保价
			if (ProtectFee > 0) {
				tv_Valuation_value.setText("" + ProtectFee);
				tv_Valuation_receivable.setText("" + ProtectedFee);
				ll_receive1.setVisibility(View.VISIBLE);
				ll_receive2.setVisibility(View.GONE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
			/* 都没数值 */
			else {
				tv_Valuation_value.setText("" + ProtectFee);
				tv_Valuation_receivable.setText("" + ProtectedFee);
				ll_receive1.setVisibility(View.GONE);
				ll_receive2.setVisibility(View.GONE);
				ll_receive3.setVisibility(View.GONE);
				ll_receive4.setVisibility(View.GONE);
			}
		}else{// 保价和代收货款都未选
			added_services.setVisibility(View.GONE);
		}

	}

	/**
	 * Confirmation dialog that echoes commitInfo and the fee fields. Its rows use the same rules
	 * as isCheck, with ll_commit1 to ll_commit4, and only the confirm button calls doPost.
	 */
	private void dialog() {
		final AlertDialog  dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_commit_confirm);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final TextView tv_commit_Waybill = (TextView) window.findViewById(R.id.tv_commit_Waybill);
		final TextView tv_commit_sender_phone = (TextView) window.findViewById(R.id.tv_commit_sender_phone);
		final TextView tv_commit_sender_name = (TextView) window.findViewById(R.id.tv_commit_sender_name);
		final TextView tv_commit_sender_address = (TextView) window.findViewById(R.id.tv_commit_sender_address);
		final TextView tv_send_province = (TextView) window.findViewById(R.id.tv_send_province);
		final TextView tv_send_city = (TextView) window.findViewById(R.id.tv_send_city);
		final TextView tv_send_district = (TextView) window.findViewById(R.id.tv_send_district);
		final TextView tv_commit_take_phone = (TextView) window.findViewById(R.id.tv_commit_take_phone);
		final TextView tv_commit_take_name = (TextView) window.findViewById(R.id.tv_commit_take_name);
		final TextView tv_commit_take_address = (TextView) window.findViewById(R.id.tv_commit_take_address);
		final TextView tv_take_province = (TextView) window.findViewById(R.id.tv_take_province);
		final TextView tv_take_city = (TextView) window.findViewById(R.id.tv_take_city);
		final TextView tv_take_district = (TextView) window.findViewById(R.id.tv_take_district);
		final TextView tv_commit_ProtectFee = (TextView) window.findViewById(R.id.tv_commit_ProtectFee);
		final TextView tv_commit_ProtectedFee = (TextView) window.findViewById(R.id.tv_commit_ProtectedFee);
		final TextView tv_commit_Factorage = (TextView) window.findViewById(R.id.tv_commit_Factorage);
		final TextView tv_commit_BankCardNumber = (TextView) window.findViewById(R.id.tv_commit_BankCardNumber);
		final TextView tv_commit_Banktype = (TextView) window.findViewById(R.id.tv_commit_Banktype);
		final TextView tv_commit_FactorageFee = (TextView) window.findViewById(R.id.tv_commit_FactorageFee);
		
		final LinearLayout ll_commit4 = (LinearLayout) window.findViewById(R.id.ll_commit4);
		final LinearLayout ll_commit3 = (LinearLayout) window.findViewById(R.id.ll_commit3);
		final LinearLayout ll_commit2 = (LinearLayout) window.findViewById(R.id.ll_commit2);
		final LinearLayout ll_commit1 = (LinearLayout) window.findViewById(R.id.ll_commit1);
		
		final TextView tv_commit_commodity_name = (TextView) window.findViewById(R.id.tv_commit_commodity_name);
		final TextView tv_commit_commodity_number = (TextView) window.findViewById(R.id.tv_commit_commodity_number);
		final TextView tv_commit_commodity_carriage = (TextView) window.findViewById(R.id.tv_commit_commodity_carriage);
		final Button tv_commit_cancel1 = (Button) window.findViewById(R.id.tv_commit_cancel1);
		final Button tv_commit_confirm1 = (Button) window.findViewById(R.id.tv_commit_confirm1);
		
		if(commitInfo.IsAutoWaybillNo){
			tv_commit_Waybill.setText("自动生成");
		}else{
			tv_commit_Waybill.setText("" + commitInfo.DeliverCode);
		}
		tv_commit_sender_phone.setText("" + commitInfo.SendPhone);
		tv_commit_sender_name.setText("" + commitInfo.SendName);
		tv_commit_sender_address.setText("" + commitInfo.SendAddress);
		tv_send_province.setText(commitInfo.DrpProvince);
		tv_send_city.setText(commitInfo.DrpCity);
		tv_send_district.setText(commitInfo.DrpArea);
		
		tv_commit_take_phone.setText("" + commitInfo.ReceivePhone);
		tv_commit_take_name.setText("" + commitInfo.ReceiveName);
		tv_commit_take_address.setText("" + commitInfo.ReceiveAddress);
		tv_take_province.setText(commitInfo.ReceiveProvince);
		tv_take_city.setText(commitInfo.ReceiveCity);
		tv_take_district.setText(commitInfo.ReceiveArea);
		
		tv_commit_commodity_name.setText("" + commitInfo.SendGoodsName);
		tv_commit_commodity_number.setText("" + commitInfo.SendGoodsNum);
		tv_commit_commodity_carriage.setText("" + commitInfo.AcceptAmount);
		
		// When neither service is on, no branch runs and the commit rows keep the visibility they
		// were inflated with.
		if(support_State == 0 && collection_state == 0){
			if (ProtectFee > 0 && ProtectedFee > 0 && Factorage > 0 && AddtionalFee > 0) {
				tv_commit_ProtectFee.setText("" + ProtectFee);
				tv_commit_ProtectedFee.setText("" + ProtectedFee);
				
				tv_commit_Factorage.setText("" + Factorage);
				tv_commit_FactorageFee.setText("" + AddtionalFee);
				
				tv_commit_BankCardNumber.setText(BankCardNumber);//银行卡号
				tv_commit_Banktype.setText(bankType);//开户行
				
				ll_commit1.setVisibility(View.VISIBLE);
				ll_commit2.setVisibility(View.VISIBLE);
			}
			
			/* 保价有值 */
			 else if (ProtectFee > 0 && ProtectedFee > 0) {
				tv_commit_ProtectFee.setText("" + ProtectFee);//弹出框保价值
				tv_commit_ProtectedFee.setText("" + ProtectedFee);//弹出框保价费
				ll_commit1.setVisibility(View.VISIBLE);
				ll_commit2.setVisibility(View.GONE);
				ll_commit3.setVisibility(View.GONE);
				ll_commit4.setVisibility(View.GONE);
			}
			/* 代收费 */
			else if (Factorage > 0 && AddtionalFee > 0 ) {
				tv_commit_Factorage.setText("" + Factorage);
				tv_commit_FactorageFee.setText("" + AddtionalFee);
				tv_commit_BankCardNumber.setText(BankCardNumber);//银行卡号
				tv_commit_Banktype.setText(bankType);//开户行
				ll_commit1.setVisibility(View.GONE);
				ll_commit2.setVisibility(View.VISIBLE);
				ll_commit3.setVisibility(View.GONE);
				ll_commit4.setVisibility(View.GONE);
			}
			/* 都没数值 */
			else {
				ll_commit1.setVisibility(View.GONE);
				ll_commit2.setVisibility(View.GONE);
				ll_commit3.setVisibility(View.GONE);
				ll_commit4.setVisibility(View.GONE);
			}
			if(BankCardNumber != null){
				if(BankCardNumber.length() > 0){
					ll_commit3.setVisibility(View.VISIBLE);
					ll_commit4.setVisibility(View.VISIBLE);
				}else{
					ll_commit3.setVisibility(View.GONE);
					ll_commit4.setVisibility(View.GONE);
				}
			}
		}else if(support_State == 0){
			
			if (ProtectFee > 0) {
				tv_commit_ProtectFee.setText("" + ProtectFee);
				tv_commit_ProtectedFee.setText("" + ProtectedFee);
				ll_commit1.setVisibility(View.VISIBLE);
				ll_commit2.setVisibility(View.GONE);
			}
			/* 都没数值 */
			else {
				tv_commit_ProtectFee.setText("" + ProtectFee);
				tv_commit_ProtectedFee.setText("" + ProtectedFee);

				ll_commit1.setVisibility(View.GONE);
				ll_commit2.setVisibility(View.GONE);
			}
		}else if(collection_state == 0){
			if (Factorage > 0) {
				tv_commit_Factorage.setText("" + Factorage);
				tv_commit_FactorageFee.setText("" + AddtionalFee);
				tv_commit_BankCardNumber.setText(BankCardNumber);//银行卡号
				tv_commit_Banktype.setText(bankType);//开户行
				ll_commit1.setVisibility(View.GONE);
				ll_commit2.setVisibility(View.VISIBLE);
			}
			/* 都没数值 */
			else {
				tv_commit_Factorage.setText("" + Factorage);
				tv_commit_FactorageFee.setText("" + AddtionalFee);
				tv_commit_BankCardNumber.setText(BankCardNumber);//银行卡号
				tv_commit_Banktype.setText(bankType);//开户行
				ll_commit1.setVisibility(View.GONE);
				ll_commit2.setVisibility(View.GONE);
			}
			if(BankCardNumber != null){
				if(BankCardNumber.length() > 0){
					ll_commit3.setVisibility(View.VISIBLE);
					ll_commit4.setVisibility(View.VISIBLE);
				}else{
					ll_commit3.setVisibility(View.GONE);
					ll_commit4.setVisibility(View.GONE);
				}
			}
		}
		
		tv_commit_cancel1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_commit_confirm1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before posting, so the progress dialog from doPost is the only
				// one left on screen.
				dialog.dismiss();
				doPost();
			}
		});
	
	}
	


	/**
	 * Parses the text and rounds it half-up to two places through BigDecimal; null or empty text
	 * gives 0. For example, 1.236 becomes 1.24.
	 */
	private double round(String data) {
		if(data == null || data.equals("")){
			return 0;
		}
		BigDecimal b = new BigDecimal(Double.parseDouble(data));
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	//清空
	private void clear(){
		// Writes null under receiveInfo in the rfd preferences, then resets the form views,
		// settlement buttons and fee state. commitInfo and bundle are replaced, so the next parcel
		// starts empty. hasPost and the launch flags are kept, so leaving still reports
		// ResultMoreOrder.
		SPUtils.setStringPreferences(getApplicationContext(), "rfd", "receiveInfo", null);
		
		cb_auto_create.setChecked(false);
		et_details_num.setText("");
		et_month_post_num.setText("");
		
		ll_month.setVisibility(View.GONE);
		
		btn_post_1.setBackgroundResource(R.drawable.bg_btn_post);
		btn_post_1.setTextColor(Color.BLACK);
		btn_post_2.setBackgroundResource(R.drawable.bg_btn_post);
		btn_post_2.setTextColor(Color.BLACK);
		btn_post_3.setBackgroundResource(R.drawable.bg_btn_post);
		btn_post_3.setTextColor(Color.BLACK);
		
		tv_person_info.setText("添加寄收件人信息");
		et_add_name.setText("");
		et_weight.setText("");
		et_add_transportation_expense.setText("");
		
		et_add_transportation_expense.setEnabled(true);
		et_add_transportation_expense.setHint("添加运费");
		
		et_add_statement.setText("");
		// Hides the summary, matching the fee fields zeroed below.
		added_services.setVisibility(View.GONE);
		// 撤销 cannotChange()：新的一单可输入或扫描单号
		tv_auto_create.setClickable(true);
		tv_auto_create.setEnabled(true);
		tv_auto_create.setVisibility(View.VISIBLE);
		cb_auto_create.setEnabled(true);
		cb_auto_create.setVisibility(View.VISIBLE);
		et_details_num.setEnabled(true);
		iv_goto_scan.setEnabled(true);
		iv_goto_scan.setVisibility(View.VISIBLE);
		
		// With type at 0, checkInput asks for a new settlement choice; with bundle at null, it
		// asks for person info again.
		type = 0;
		ProtectFee = 0;
		ProtectedFee = 0;
		Factorage = 0;
		AddtionalFee = 0;
		BankCardNumber = null;
		bankType = null;
		isAdd = true;
		Length = Wide = High = 0;
		bundle = null;
		commitInfo = new RequestCommitReceiveInfo();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
			if(hasPost && fromMyTask && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				setResult(ResultMoreOrder);
				finish();
			}else if(hasPost && fromFetchOrderActivity && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				setResult(ResultMoreOrder);
				finish();
			}else{
				handled = super.onKeyDown(keyCode, event);
			}	
		return handled;
				
	}
	
	// 清除单独的小数点以及以0开头的非法数字输入
	public class myTextWatcher implements TextWatcher {

		/**
		 * The field this watcher clears; each instance serves one EditText.
		 */
		private EditText edit;

		public myTextWatcher(EditText edit) {
			this.edit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing with setText fires the watcher again with empty text, which matches neither
			// case, so it stops there. 0.5 passes, while 05 and 00 are wiped.
			if (s.toString().equals(".")) {
				Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
				edit.setText("");
			}else if(s.toString().length() > 1 && 
					s.toString().charAt(0) == '0' && s.toString().charAt(1) != '.'){
				Toast.makeText(getApplicationContext(), "非法输入", Toast.LENGTH_LONG).show();
				edit.setText("");
			}
		}
	}
}
