/*
 * Lets the user look up a shipment by a typed or scanned number and get a freight quote between
 * two areas. onCreate binds the views and wires the listeners. It then builds the merchant
 * suggestion adapter on a background thread, reads a province/city/area tree from a serialized
 * file into parallel arrays, and fills the cascading spinners from those arrays. The query button
 * posts the number, the number type and an optional merchant id, then shows the merchant, the
 * address and a log list. The freight button posts the chosen send and receive area ids and a
 * weight, then shows time and price. The fields merchantId, orderNoType, sendAreaId and
 * receiveAreaId are written by listeners and read when each request is built.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.LogsAdapter;
import com.melraren.runningfish.adpater.SearchAdapter;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.Province;
import com.melraren.runningfish.bean.Provinces;
import com.melraren.runningfish.bean.QuickSelectOrderInfo;
import com.melraren.runningfish.bean.RequestFreight;
import com.melraren.runningfish.bean.RequestIntoStationInfoNew;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.rfdinterface.AutoCompleteTextViewSelected;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.GetMerchantListUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.NameUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AutoCompleteTextViewSelected so the SearchAdapter can report the merchant the user
 * picked through autoCompleteTextViewSelected.
 */
public class QueryActivity extends BaseActivity implements OnClickListener,
		AutoCompleteTextViewSelected {
	private TextView tv_query_btn;
	private EditText et_delivery_code;
	private ImageView iv_scan_btn, iv_clear_input;
	private Button btn_freight_select;

	private EditText et_weight;

	private Spinner sp_send_province, sp_send_city, sp_send_area,
			sp_receive_province, sp_receive_city, sp_receive_area;
	/**
	 * province, city and county are indexed [province][city][area] and built in the same order as
	 * the provinces list, so a spinner position is also a valid index into provinces.
	 */
	private String[] province;
	private String[][] city;
	/**
	 * Static, so the value is shared by every instance; the send city listener reads it to pick
	 * the county row.
	 */
	static int provincePosition = 0;
	static int provincePosition_receive = 0;
	private String[][][] county;
	ArrayAdapter<String> provinceAdapter = null;
	ArrayAdapter<String> cityAdapter = null;
	ArrayAdapter<String> countyAdapter = null;
	/**
	 * Set only by the area spinner listeners; checkFreightInput refuses to quote until both are
	 * non-empty.
	 */
	private String sendAreaId, receiveAreaId;

	private TextView tv_effective_time, tv_freight;

	private View ll_merchant_area, ll_auto_merchant, ll_log_area,
			iv_clear_auto_complete;
	private AutoCompleteTextView actv_merchant;
	public SearchAdapter adapter = null;
	/**
	 * 0 means no merchant chosen; it is reset whenever the number changes, the clear icon is
	 * tapped or the merchant text becomes empty.
	 */
	private int merchantId = 0;
	/**
	 * -1 is the auto-detect choice and is the starting value, matching rb_auto being checked in
	 * findView.
	 */
	private int orderNoType = -1;// 订单号类型 0 运单号 1 订单号 2 商家运单号

	private TextView tv_merchant_name, tv_receive_address;
	private ListView lv_log_list;

	private RadioGroup rg_check_style;
	private RadioButton rb_auto, rb_1, rb_2, rb_3;

	private QuickSelectOrderInfo info;

	private final int MESSAGE_NEXT = 1;

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views after the background adapter load.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_NEXT:
				actv_merchant.setThreshold(1); // 输入1个字母后就会提示
				// adapter stays null when neither the cache, the database nor the remote fetch
				// gave merchants; the field is still enabled, just without suggestions.
				if (adapter != null) {
					actv_merchant.setAdapter(adapter); // 设置适配器
				}
				actv_merchant.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Clearing the merchant text drops the chosen id, so a later query does
						// not send a merchant the user erased.
						if (s.toString().length() < 1) {
							merchantId = 0;
							Log.e("afterTextChanged", "merchantId" + merchantId);
						}
					}
				});
				actv_merchant.setEnabled(true);
				iv_clear_auto_complete.setEnabled(true);
				iv_clear_auto_complete.setVisibility(View.VISIBLE);
				actv_merchant.setHint("单号重复时输入商家名称");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		initTitle("查询");
		findView();
		setListener();
		initAutoComepleteTextView();
		initProvince();
		setSpinner();// 初始化spinner
	}

	private Provinces provincesList;
	private List<Province> provinces;

	/**
	 * Reads a Provinces object from the file "provinces" in the app files directory; any exception
	 * is printed and the arrays stay unset. The stream is closed in finally whether or not the
	 * read succeeded.
	 */
	private void initProvince() {
		// Skips the file read when the list is already loaded.
		if (provinces == null) {
			ObjectInputStream in = null;
			try {

				in = new ObjectInputStream(new BufferedInputStream(
						new FileInputStream(new File(getFilesDir(),
								"provinces"))));
				provincesList = (Provinces) in.readObject();
				provinces = provincesList.provinces;
				if (provinces != null) {
					initArray(provinces);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					in = null;
				}
			}
		}
	}

	/**
	 * Flattens the nested list into name arrays for the spinner adapters. For example, a first
	 * province with 2 cities of 3 areas each gives city[0].length 2 and county[0][1].length 3.
	 */
	private void initArray(List<Province> provinces) {
		int provinceNum = provinces.size();
		province = new String[provinceNum];
		city = new String[provinceNum][];

		county = new String[provinceNum][][];

		for (int i = 0; i < provinces.size(); i++) {
			province[i] = provinces.get(i).provinceName;
			city[i] = new String[provinces.get(i).citys.size()];
			county[i] = new String[provinces.get(i).citys.size()][];
			for (int j = 0; j < provinces.get(i).citys.size(); j++) {
				city[i][j] = provinces.get(i).citys.get(j).cityName;
				county[i][j] = new String[provinces.get(i).citys.get(j).areas
						.size()];

				for (int k = 0; k < provinces.get(i).citys.get(j).areas.size(); k++) {

					county[i][j][k] = provinces.get(i).citys.get(j).areas
							.get(k).areaName;

				}
			}
		}
	}

	/**
	 * createAdapter may query the database and fetch merchants, so it runs off the UI thread; a
	 * zero-delay post then queues MESSAGE_NEXT on the main looper so the view is set up there.
	 */
	private void initAutoComepleteTextView() {
		new Thread(new Runnable() {
			public void run() {
				createAdapter();

				myHandler.postDelayed(new Runnable() {
					public void run() {
						myHandler.sendEmptyMessage(MESSAGE_NEXT);
					}
				}, 0);
			}
		}).start();
	}

	/**
	 * Tries the adapter cached in NameUtils first. If there is none, it reads merchants from the
	 * database. If that read gives null and the "user" flag in the "user_is_null" preferences is
	 * true, it fetches merchants and reads the database again. Any adapter built is cached for
	 * later screens, and setSelected points its pick callback at this activity.
	 */
	private void createAdapter() {
		if (NameUtils.getAdapter() != null) {
			adapter = NameUtils.getAdapter();
			adapter.setSelected(QueryActivity.this);
		} else {

			List<Merchant> list = null;
			list = DBHelper.getInstance(this.getApplicationContext())
					.selectMerchantList();
			// A non-null but empty list still builds an adapter here, while the branch after a
			// fetch requires at least one merchant.
			if (list != null) {
				adapter = new SearchAdapter<Merchant>(this,
						android.R.layout.simple_dropdown_item_1line, list, -1);
			} else if (getSharedPreferences("user_is_null", MODE_PRIVATE)
					.getBoolean("user", false)) {
				RunningFishApplication app = (RunningFishApplication) getApplication();
				// The current time is passed to getMerchant, and the database is read again right
				// after the call.
				GetMerchantListUtils.getInstence(
						QueryActivity.this.getApplicationContext(), app.user)
						.getMerchant(System.currentTimeMillis());
				list = DBHelper.getInstance(this.getApplicationContext())
						.selectMerchantList();
				if (list != null && list.size() > 0) {
					adapter = new SearchAdapter<Merchant>(this,
							android.R.layout.simple_dropdown_item_1line, list,
							-1);
				} else {
					adapter = null;
				}
			} else {
				adapter = null;
			}

			if (adapter != null) {
				NameUtils.setAdapter(adapter);
				adapter.setSelected(QueryActivity.this);
			}

		}
	}

	/**
	 * Wires the number field, the buttons and the number-type radio group.
	 */
	private void setListener() {
		// 为单号输入框添加文字改变事件
		et_delivery_code.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// 当content内容改变的时候回调此方法
				if (TextUtils.isEmpty(s.toString())) {
					iv_clear_input.setVisibility(View.INVISIBLE);
				} else {
					iv_clear_input.setVisibility(View.VISIBLE);
				}

				// Any edit to the number hides the previous result and clears the merchant, so
				// each query starts without a stale merchantId.
				ll_merchant_area.setVisibility(View.VISIBLE);
				ll_log_area.setVisibility(View.GONE);
				actv_merchant.setText("");
				merchantId = 0;
				ll_auto_merchant.setVisibility(View.INVISIBLE);
			}
		});

		et_delivery_code.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					event.getAction();
				}
				// Returning false leaves the key event unconsumed, so the field keeps its default
				// key handling.
				return false;
			}
		});

		iv_clear_input.setOnClickListener(this);
		iv_scan_btn.setOnClickListener(this);
		tv_query_btn.setOnClickListener(this);
		iv_clear_auto_complete.setOnClickListener(this);
		btn_freight_select.setOnClickListener(this);

		// Each option sets orderNoType, which doRequest sends, and colours the checked button
		// white and the rest black.
		rg_check_style
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.rb_auto:// 自动识别
							rb_auto.setTextColor(Color.WHITE);
							rb_1.setTextColor(Color.BLACK);
							rb_2.setTextColor(Color.BLACK);
							rb_3.setTextColor(Color.BLACK);
							orderNoType = -1;
							et_delivery_code.setHint("自动识别单号");
							break;

						case R.id.rb_1:// 运单号
							rb_auto.setTextColor(Color.BLACK);
							rb_1.setTextColor(Color.WHITE);
							rb_2.setTextColor(Color.BLACK);
							rb_3.setTextColor(Color.BLACK);
							orderNoType = 0;
							et_delivery_code.setHint("请输入运单号");
							break;

						case R.id.rb_2:// 订单号
							rb_auto.setTextColor(Color.BLACK);
							rb_1.setTextColor(Color.BLACK);
							rb_2.setTextColor(Color.WHITE);
							rb_3.setTextColor(Color.BLACK);
							orderNoType = 1;
							et_delivery_code.setHint("请输入订单号");
							break;

						case R.id.rb_3:// 商家运单号
							rb_auto.setTextColor(Color.BLACK);
							rb_1.setTextColor(Color.BLACK);
							rb_2.setTextColor(Color.BLACK);
							rb_3.setTextColor(Color.WHITE);
							orderNoType = 2;
							et_delivery_code.setHint("请输入商家运单号");
							break;
						}
					}
				} // 监听事件
		);
	}

	/**
	 * The send and receive spinners begin with shared adapters seeded from the first province's
	 * first city. Choosing a province swaps the matching city adapter, choosing a city swaps the
	 * area adapter, and choosing an area stores that area's id.
	 */
	private void setSpinner() {
		sp_send_province = (Spinner) findViewById(R.id.sp_send_province);
		sp_send_city = (Spinner) findViewById(R.id.sp_send_city);
		sp_send_area = (Spinner) findViewById(R.id.sp_send_area);

		sp_receive_province = (Spinner) findViewById(R.id.sp_receive_province);
		sp_receive_city = (Spinner) findViewById(R.id.sp_receive_city);
		sp_receive_area = (Spinner) findViewById(R.id.sp_receive_area);

		provinceAdapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item, province);
		sp_send_province.setAdapter(provinceAdapter);
		sp_receive_province.setAdapter(provinceAdapter);
		cityAdapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_item, city[0]);
		sp_send_city.setAdapter(cityAdapter);
		sp_receive_city.setAdapter(cityAdapter);
		countyAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item,
				county[0][0]);
		sp_send_area.setAdapter(countyAdapter);
		sp_receive_area.setAdapter(countyAdapter);
		// 省变动时，对应的市变动
		sp_send_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				cityAdapter = new ArrayAdapter<String>(QueryActivity.this,
						R.layout.my_spinner_item, city[position]);
				sp_send_city.setAdapter(cityAdapter);
				// Remembered so the send city listener can pick county[provincePosition][position]
				// for the chosen province.
				provincePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp_receive_province
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						cityAdapter = new ArrayAdapter<String>(
								QueryActivity.this,
								R.layout.my_spinner_item, city[position]);
						sp_receive_city.setAdapter(cityAdapter);
						provincePosition_receive = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		sp_send_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The row comes from provincePosition rather than the spinner, so it follows
				// whatever the province listener last stored.
				countyAdapter = new ArrayAdapter<String>(QueryActivity.this,
						R.layout.my_spinner_item,
						county[provincePosition][position]);
				sp_send_area.setAdapter(countyAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_receive_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				countyAdapter = new ArrayAdapter<String>(QueryActivity.this,
						R.layout.my_spinner_item,
						county[provincePosition_receive][position]);
				sp_receive_area.setAdapter(countyAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_send_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Walks provinces using the current province and city positions; since initArray
				// kept the same order, positions index the list directly.
				sendAreaId = provinces.get(sp_send_province
						.getSelectedItemPosition()).citys
						.get(sp_send_city.getSelectedItemPosition()).areas
						.get(pos).areaId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_receive_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Same lookup as the send side, using the receive spinners' positions.
				receiveAreaId = provinces.get(sp_receive_province
						.getSelectedItemPosition()).citys
						.get(sp_receive_city.getSelectedItemPosition()).areas
						.get(pos).areaId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void findView() {
		et_delivery_code = (EditText) findViewById(R.id.et_delivery_code);
		iv_clear_input = (ImageView) findViewById(R.id.iv_clear_input);
		tv_query_btn = (TextView) findViewById(R.id.tv_query_btn);
		iv_scan_btn = (ImageView) findViewById(R.id.iv_scan_btn);

		et_weight = (EditText) findViewById(R.id.et_weight);

		btn_freight_select = (Button) findViewById(R.id.btn_freight_select);
		tv_effective_time = (TextView) findViewById(R.id.tv_effective_time);
		tv_freight = (TextView) findViewById(R.id.tv_freight);

		ll_merchant_area = findViewById(R.id.ll_merchant_area);
		ll_auto_merchant = findViewById(R.id.ll_auto_merchant);

		ll_log_area = findViewById(R.id.ll_log_area);
		tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
		tv_receive_address = (TextView) findViewById(R.id.tv_receive_address);
		lv_log_list = (ListView) findViewById(R.id.lv_log_list);

		rg_check_style = (RadioGroup) findViewById(R.id.rg_check_style);
		rb_auto = (RadioButton) findViewById(R.id.rb_auto);
		rb_auto.setChecked(true);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);

		iv_clear_auto_complete = findViewById(R.id.iv_clear_auto_complete);
		// The merchant field and its clear icon stay disabled until MESSAGE_NEXT is handled.
		iv_clear_auto_complete.setEnabled(false);
		actv_merchant = (AutoCompleteTextView) findViewById(R.id.actv_merchant);
		actv_merchant.setEnabled(false);
		actv_merchant.setHint("加载本地商家信息中。。。");
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each case matches one listener registered in
		// setListener.
		switch (v.getId()) {
		case R.id.iv_clear_input:
			et_delivery_code.setText("");
			ll_merchant_area.setVisibility(View.VISIBLE);
			ll_log_area.setVisibility(View.GONE);
			break;
		case R.id.iv_scan_btn:
			Intent intent = new Intent(this, CaptureActivityPortrait.class);
			// The view id doubles as the request code so onActivityResult can tell which launch
			// returned.
			startActivityForResult(intent, R.id.iv_scan_btn);
			break;
		case R.id.iv_clear_auto_complete:
			actv_merchant.setText("");
			merchantId = 0;
			ll_auto_merchant.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_query_btn:
			if (checkInput()) {
				doRequest();
			}
			break;
		case R.id.btn_freight_select:
			if (checkFreightInput()) {
				selectFreight();
			}
			break;
		}
	}

	/**
	 * Builds the freight request from the stored area ids and the weight text, sent as entered.
	 */
	private void selectFreight() {
		RequestFreight request = new RequestFreight();
		request.receiveAreaId = receiveAreaId;
		request.sendAreaId = sendAreaId;
		request.weight = et_weight.getText().toString();

		HttpUtils.getInstance().post(
				"https://api.logistics.example/api/dps/QuickSelectOrder/FreightSelect",
				request, new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response t) {
						super.onSuccess(t);
						// Only head code "BF_001" has its body parsed; EffectiveTime and Freight
						// are read as strings and shown with hour and yuan suffixes. A missing key
						// throws JSONException, which is printed and leaves the views unchanged.
						// Any other code shows the server message.
						if ("BF_001".equals(t.mobileHead.code)) {
							try {
								JSONObject object = new JSONObject(
										t.mobileBodyStr);
								String EffectiveTime = object
										.getString("EffectiveTime");
								tv_effective_time.setText(EffectiveTime + "小时");
								String Freight = object.getString("Freight");
								tv_freight.setText(Freight + "元");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"" + t.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				}, true);
	}

	/**
	 * Checks weight, then send area, then receive area; the first empty one shows a toast and
	 * false is returned.
	 */
	private boolean checkFreightInput() {
		if (TextUtils.isEmpty(et_weight.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请填写重量",
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(sendAreaId)) {
			Toast.makeText(getApplicationContext(), "请选择发件地区",
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(receiveAreaId)) {
			Toast.makeText(getApplicationContext(), "请选择寄件地区",
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	private boolean checkInput() {
		boolean flag = true;
		// Only an empty number is rejected; the format is left for the server to judge.
		if (et_delivery_code.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入单号",
					Toast.LENGTH_LONG).show();
			flag = false;
		}

		return flag;
	}

	@SuppressWarnings("deprecation")
	private void doRequest() {
		RequestIntoStationInfoNew request = new RequestIntoStationInfoNew();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		request.initUser(app.user);
		request.orderNo = et_delivery_code.getText().toString();
		request.orderNoType = orderNoType;
		request.merchantId = merchantId;
		request.stationName = app.user.deptName;

		final ProgressDialog dialog = DialogUtils
				.showProgressDialog(QueryActivity.this);

		HttpUtils.getInstance().post(
				"https://api.logistics.example/api/dps/QuickSelectOrder/QuickSelectOrder",
				request, new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response t) {
						super.onSuccess(t);
						DialogUtils.closeDialog(dialog);
						// Only head code "AE_003" is read as a result. Gson maps only @Expose
						// fields of the body into info, which drives the log area.
						if ("AE_003".equals(t.mobileHead.code)) {

							Gson gson = new GsonBuilder()
									.excludeFieldsWithoutExposeAnnotation()
									.create();
							info = gson
									.fromJson(
											t.mobileBodyStr,
											new TypeToken<QuickSelectOrderInfo>() {
											}.getType());

							initLogArea(info);
						} else {
							// On any other code the merchant row appears, so the user can pick a
							// merchant whose id goes with the next query.
							ll_auto_merchant.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(),
									"" + t.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						DialogUtils.closeDialog(dialog);
						Toast.makeText(getApplicationContext(), "查询失败，请检查网络",
								Toast.LENGTH_LONG).show();
					}
				}, true);
	}

	/**
	 * Swaps the merchant area for the log area; appending "" shows a null name or address as the
	 * text "null" instead of throwing.
	 */
	protected void initLogArea(QuickSelectOrderInfo orderInfo) {
		ll_merchant_area.setVisibility(View.GONE);
		ll_log_area.setVisibility(View.VISIBLE);

		tv_merchant_name.setText(orderInfo.merchantName + "");
		tv_receive_address.setText(orderInfo.receiveAddress + "");
		LogsAdapter adapter = new LogsAdapter(getApplicationContext(),
				orderInfo.logs);
		lv_log_list.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The scanner returns its text in the "result" extra. Setting it into the number field
		// fires the text watcher, which resets the merchant state just as typing would.
		switch (requestCode) {
		case R.id.iv_scan_btn:
			if (data != null) {
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result + "");
				if (result != null && result.length() > 0) {

					et_delivery_code.setText(result);
				} else {
					Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void autoCompleteTextViewSelected(String merchantName, int id) {
		merchantId = id;
		actv_merchant.setText(merchantName);
		actv_merchant.setSelection(merchantName.length());
		actv_merchant.dismissDropDown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter may be the one cached in NameUtils, whose callback target changes whenever
		// setSelected is called with another activity; registering again here sends picks back to
		// this instance.
		if (adapter != null) {
			adapter.setSelected(QueryActivity.this);
		}
	}

}
