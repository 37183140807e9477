/*
 * Lets a user send a parcel, identified by a typed or scanned number, either to another delivery
 * station or to a sorting center plus one of its stations, and reports the server's answer with a
 * toast, a sound and a vibration. onCreate finds the views, fills the station, sorting-center and
 * reason spinners from app.data, and starts a background load of the merchant suggestions that the
 * main-thread Handler later attaches to the merchant field. Every submit path (button, Enter key,
 * scan result) ends in doTurnStation. It validates the input, picks the request by currentTab and
 * posts it with the shared orderNoType and merchantId. A reply that is not a success reveals the
 * merchant row so the same number can be retried with a merchant name.
 */
package com.melraren.runningfish.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.SearchAdapter;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.RequestStationBySortingCenterInfo;
import com.melraren.runningfish.bean.RequestTurnToSortingCenterInfo;
import com.melraren.runningfish.bean.RequestTurnToSortingCenterInfoNew;
import com.melraren.runningfish.bean.RequestTurnToStationInfo;
import com.melraren.runningfish.bean.RequestTurnToStationInfoNew;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.SortingCenterInfo;
import com.melraren.runningfish.bean.StationInfo;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.rfdinterface.AutoCompleteTextViewSelected;
import com.melraren.runningfish.utils.GetMerchantListUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.NameUtils;
import com.melraren.runningfish.utils.PopUtil;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * Serves as the click listener for the tabs, scan, clear and submit views, and as the callback
 * that receives a merchant picked from the SearchAdapter dropdown.
 */
public class TurnStationActivity extends BaseActivity implements View.OnClickListener,AutoCompleteTextViewSelected{

	/**
	 * Vibration length in milliseconds, used for both success and failure feedback.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private View turnStationBtn;
	private EditText deliveryCodeText;
	
	private View toStationTab;
	private View toSortingCenternTab;
	private LinearLayout toStationArea;
	private Spinner toStation_deliveryStationSel;
	
	private LinearLayout toSortingCenterArea;
    private Spinner toSortingCenter_sortingCenterSel;
    private Spinner toSortingCenter_deliveryStationSel;
    
    private Spinner turnReasonSel;
    private TableRow turnReasonArea;
    private EditText turnReasonAddressText;
    
    private View scanBtn;
    
    private View clearDeliveryCodeBtn;
	
	/**
	 * Set by the sorting-center spinner listener; a station-list reply compares against it to tell
	 * whether the user has since picked another center.
	 */
	private SortingCenterInfo currentSortingCenter;
	/**
	 * Null while the placeholder entry at spinner position 0 is selected.
	 */
	private Reason currentTurnReason;
	
	/**
	 * Which tab is active; doTurnStation uses it to choose between the station request and the
	 * sorting-center request.
	 */
	enum TAB_TYPE{
		TO_STATION,
		TO_SORTINGCENTER
	}

	private TAB_TYPE currentTab;
	
	/**
	 * Cleared by initSound when the ringer is not in normal mode, and never set back to true
	 * afterwards, so such a session stays silent.
	 */
	private boolean playSound = true;
	
	/**
	 * Written only by setSelected as 2, 1 or 3, and sent as delivercodetype by
	 * requestTurnToStation and requestTurnToSortingCenter.
	 */
	private int codeType = 2;
	
	private MediaPlayer mpSuccess;
    private MediaPlayer mpFailure;
	
    private ArrayAdapter<String> stationsAdapter;
    private ArrayAdapter<String> sortingcentersAdapter;
    private ArrayAdapter<String> turnReasonsAdapter;
    
    
    private TextView tv_sel_order;
	private PopupWindow popupWindow;
	private View v_parent;
	
	private RadioGroup rg_check_style;
	private RadioButton rb_auto,rb_1,rb_2,rb_3;
	
	
	/**
	 * Merchant suggestion adapter, cached in NameUtils; it stays null when no merchant list could
	 * be found.
	 */
	public SearchAdapter adapter = null;
	private AutoCompleteTextView actv_merchant;
	private View ll_merchant_area;
	private View iv_clear_auto_complete;
    /**
     * 0 means no merchant is chosen. It is set by a dropdown pick or by the name lookup in
     * checkInput, and reset when the field is emptied or cleared, or after a successful turn.
     */
    private int merchantId = 0;
    /**
     * -1 for automatic recognition, otherwise 0, 1 or 2 following the radio buttons; the two newer
     * requests send it as orderNoType.
     */
    private int orderNoType = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_turn_station);

		initTitle(getResources().getString(R.string.str_turn_station));
		findView();
		initToStationArea();
		setListener();
		initAutoComepleteTextView();
		initToStation_StationData();
		initToSortingcenter_SortingcenterData();
		initTurnReasonData();
		initSound();
	}

	
	/**
	 * The only message id myHandler acts on; other ids fall through to the default branch.
	 */
	private final int MESSAGE_NEXT = 1;
    /**
     * Built as a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler is bound to the main Looper and handleMessage can touch views.
     */
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_NEXT:
                    // Suggestions open after a single typed character.
                    actv_merchant.setThreshold(1);
                    // With no adapter the field is still enabled below, but it offers no
                    // suggestions and the name is later checked against the database in
                    // checkInput.
                    if(adapter!=null){
                    actv_merchant.setAdapter(adapter);
                    }
                    // Emptying the text drops any chosen merchant, so a stale id is not sent with
                    // the next request.
                    actv_merchant.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        	if(s.toString().length()<1){
							merchantId = 0;
                            Log.e("afterTextChanged", "merchantId"+merchantId);
                        	}
                        }
                    });
                    // The field and its clear button are enabled here whether or not an adapter
                    // was built, ending the disabled loading state set in findView.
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
     * createAdapter may query the database and start a merchant download, so it runs on a worker
     * thread. The postDelayed call hands control to myHandler's thread, which then sends
     * MESSAGE_NEXT to attach the result.
     */
    private void initAutoComepleteTextView(){
        new Thread(new Runnable()
        {
            public void run()
            {
                createAdapter();
                myHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (true)
                        {
                            myHandler.sendEmptyMessage(MESSAGE_NEXT);
                        }
                    }
                },0);
            }
        }).start();
    }
    /**
     * Prefers the adapter cached in NameUtils. Otherwise it builds one from the merchant table,
     * and if that returns null it may call GetMerchantListUtils and re-read the table. A non-null
     * but empty first read still yields an adapter, whereas the re-read needs at least one row.
     */
    private void createAdapter(){
        // 当adapter不为空时
        if (NameUtils.getAdapter() != null)
        {
           adapter = NameUtils.getAdapter();
           // Registers this activity as the pick callback, so selections from the shared adapter
           // reach this instance.
           adapter.setSelected(this);
        } else {
            // 数据库名字的缓存
            List<Merchant> list = DBHelper.getInstance(getApplicationContext()).selectMerchantList();
            if(list!=null){
            adapter = new SearchAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list,-1);
            }else{
                 // The download is attempted only when the "user" flag in this preference file is
                 // true; it defaults to false, which leaves adapter null.
                 SharedPreferences preference = this.getSharedPreferences("user_is_null", Context.MODE_PRIVATE);
                 if(preference.getBoolean("user", false)){
                     RunningFishApplication app = (RunningFishApplication) getApplication();
                     GetMerchantListUtils.getInstence(getApplicationContext(), app.user).getMerchant(System.currentTimeMillis());
                    list  = DBHelper.getInstance(getApplicationContext()).selectMerchantList();
                    if(list!=null&&list.size()>0){
                        adapter = new SearchAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list,-1);
                        }else{
                            adapter = null;
                        }
                 }else{
                     adapter = null;
                 }
            }
            // Only a built adapter is cached and wired to this activity; a null result is not
            // stored, so the next screen tries again.
            if(adapter!=null){
           NameUtils.setAdapter(adapter);
           adapter.setSelected(this);
        }
    }
    }

	/**
	 * Besides finding the views, it sets the starting state: automatic recognition is checked, and
	 * the merchant field and its clear button stay disabled with a loading hint until myHandler
	 * enables them.
	 */
	private void findView() {
		
		toStationTab = findViewById(R.id.tv_to_station_tab);
		toSortingCenternTab = findViewById(R.id.tv_to_sortingcenter_tab);
		
		toStationArea = (LinearLayout) findViewById(R.id.ll_to_station_area);
		toStation_deliveryStationSel = (Spinner) findViewById(R.id.sp_to_station_station);
		
		toSortingCenterArea = (LinearLayout) findViewById(R.id.tl_to_station_area);
		toSortingCenter_sortingCenterSel = (Spinner) findViewById(R.id.sp_to_sortingcenter_sortingcenter);
		toSortingCenter_deliveryStationSel = (Spinner) findViewById(R.id.sp_to_sortingcenter_station);
		
		turnReasonSel = (Spinner) findViewById(R.id.sp_turn_reason);
		turnReasonArea = (TableRow) findViewById(R.id.tr_turn_reason_area);
		turnReasonAddressText = (EditText) findViewById(R.id.et_turn_reason_address);
		
		scanBtn = findViewById(R.id.iv_scan_btn);
		
		deliveryCodeText = (EditText) findViewById(R.id.et_delivery_code);
		clearDeliveryCodeBtn = findViewById(R.id.iv_clear_input);
		
		turnStationBtn = findViewById(R.id.tv_turn_station_btn);

		tv_sel_order = (TextView) findViewById(R.id.tv_sel_order);
		v_parent = findViewById(R.id.v_parent);
		ll_merchant_area = findViewById(R.id.ll_merchant_area);
		
		rg_check_style = (RadioGroup) findViewById(R.id.rg_check_style);
		rb_auto = (RadioButton) findViewById(R.id.rb_auto);
		//设置默认选中
		rb_auto.setChecked(true);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		iv_clear_auto_complete = findViewById(R.id.iv_clear_auto_complete);
		iv_clear_auto_complete.setEnabled(false);
		actv_merchant = (AutoCompleteTextView) findViewById(R.id.actv_merchant);
		actv_merchant.setEnabled(false);
		actv_merchant.setHint("加载本地商家信息中。。。");
	}
	
	/**
	 * Spinner position i corresponds to app.data.stationsInfos.get(i), and doTurnStation relies on
	 * that mapping. With no stations the spinner gets no adapter and reports position -1, which
	 * doTurnStation rejects.
	 */
	private void initToStation_StationData(){
		RunningFishApplication app = (RunningFishApplication) getApplication();
		if(app.data.stationsInfos==null||app.data.stationsInfos.isEmpty()){
			return;
		}
		String[] stationNamesInfo = new String[app.data.stationsInfos.size()];
		for(int i =0;i<app.data.stationsInfos.size();i++){
			stationNamesInfo[i] = app.data.stationsInfos.get(i).stationName;
		}
		stationsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,stationNamesInfo); 
		toStation_deliveryStationSel.setAdapter(stationsAdapter);
	}
	
	/**
	 * Position 0 is a placeholder, so list index = position - 1; for example, spinner position 3
	 * maps to turnReasons.get(2).
	 */
	private void initTurnReasonData(){
		RunningFishApplication app = (RunningFishApplication) getApplication();
		if(app.data.turnReasons!=null&&!app.data.turnReasons.isEmpty()){
			String[] turnReasonsInfo = new String[app.data.turnReasons.size()+1];
			turnReasonsInfo[0] = "请选择";
			for(int i =0;i<app.data.turnReasons.size();i++){
				turnReasonsInfo[i+1] = app.data.turnReasons.get(i).statusName;
			}
			turnReasonsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,turnReasonsInfo); 
			turnReasonSel.setAdapter(turnReasonsAdapter);
		}
		
		//监听选择
		turnReasonSel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				turnReasonArea.setVisibility(View.GONE);
				turnReasonAddressText.setText("");
				currentTurnReason = null;
				if(position!=0){
					currentTurnReason = app.data.turnReasons.get(position-1);
					if(currentTurnReason.statusNo.equals("1")){
						turnReasonArea.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Sorting-center position maps straight to app.data.sortingCenterInfos. Picking a center fills
	 * the second station spinner from its cached subStationInfos or, when none are held, from a
	 * server request.
	 */
	private void initToSortingcenter_SortingcenterData(){
		RunningFishApplication app = (RunningFishApplication) getApplication();
		if(app.data.sortingCenterInfos!=null&&!app.data.sortingCenterInfos.isEmpty()){
			String[] sortingCenterNamesInfo = new String[app.data.sortingCenterInfos.size()];
			for(int i =0;i<app.data.sortingCenterInfos.size();i++){
				sortingCenterNamesInfo[i] = app.data.sortingCenterInfos.get(i).sortingCenterName;
			}
			sortingcentersAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,sortingCenterNamesInfo); 
			toSortingCenter_sortingCenterSel.setAdapter(sortingcentersAdapter);
		}
		
		//监听选择
		toSortingCenter_sortingCenterSel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				currentSortingCenter = app.data.sortingCenterInfos.get(position);
				// Emptied first so the previous center's stations are not shown, or submitted,
				// while a request is pending.
				toSortingCenter_deliveryStationSel.setAdapter(null);
				if(currentSortingCenter.subStationInfos!=null&&!currentSortingCenter.subStationInfos.isEmpty()){
					String[] stationsNamesInfo = new String[currentSortingCenter.subStationInfos.size()];
					for(int i =0;i<currentSortingCenter.subStationInfos.size();i++){
						stationsNamesInfo[i] = currentSortingCenter.subStationInfos.get(i).stationName;
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(TurnStationActivity.this, android.R.layout.simple_spinner_item,stationsNamesInfo); 
					toSortingCenter_deliveryStationSel.setAdapter(adapter);
					return;
				}
				//本地没有该分拣中心的配送站时向服务器请求
				RequestStationBySortingCenterInfo rq=new RequestStationBySortingCenterInfo();
				rq.distributionCode=app.user.distributionCode;
				rq.sortingCenterId=currentSortingCenter.sortingCenterId;
				// Captured locally so the reply is stored on the center it was asked for, even if
				// currentSortingCenter changes meanwhile.
				SortingCenterInfo sortingCenter = currentSortingCenter;
				HttpUtils.getInstance().post("https://api.courier.example/api/pms/ExpressCompany/GetStationsBySortingCenterInfo", rq, new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response t) {
						// Replies without a head code are dropped silently, leaving the station
						// spinner empty.
						if(t==null||t.mobileHead==null||TextUtils.isEmpty(t.mobileHead.code)){
							return;
						}
						// Only AB_003 carries data: the "StationInfos" JSON array is read with
						// Gson, which maps only fields marked @Expose. GL_000 shows the server
						// message, and any other code is ignored.
						if("AB_003".equals(t.mobileHead.code)){
							try {
								String stationInfos_str = JsonUtils.getJsonString(t.mobileBodyStr, "StationInfos");
								Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
								ArrayList<StationInfo>  stationInfos = gson.fromJson(stationInfos_str, new TypeToken<ArrayList<StationInfo>>(){}.getType());
								// The list is kept on the center object even when the user has
								// moved on, so the next pick of this center fills the spinner
								// without a request.
								sortingCenter.subStationInfos = stationInfos;
								//回复到达前已换了分拣中心时，不改当前中心的配送站
								if(sortingCenter==currentSortingCenter&&currentSortingCenter.subStationInfos!=null&&!currentSortingCenter.subStationInfos.isEmpty()){
									String[] stationsNamesInfo = new String[currentSortingCenter.subStationInfos.size()];
									for(int i =0;i<currentSortingCenter.subStationInfos.size();i++){
										stationsNamesInfo[i] = currentSortingCenter.subStationInfos.get(i).stationName;
									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(TurnStationActivity.this, android.R.layout.simple_spinner_item,stationsNamesInfo); 
									toSortingCenter_deliveryStationSel.setAdapter(adapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if("GL_000".equals(t.mobileHead.code)){
							Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}

					// A failed request leaves the station spinner empty; a submit then finds
					// position -1 and asks the user to choose a station.
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				}, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Shows the station area and marks its tab as pressed; onClick calls it only when switching
	 * away from the sorting-center tab.
	 */
	private void initToStationArea() {
		currentTab = TAB_TYPE.TO_STATION;
		toStationTab.setBackgroundResource(R.drawable.left_btn_pressed);
		toSortingCenternTab.setBackgroundResource(R.drawable.right_btn_normal);
		toStationArea.setVisibility(View.VISIBLE);
		toSortingCenterArea.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of initToStationArea for the sorting-center tab.
	 */
	private void initToSortingcenterArea() {
		currentTab = TAB_TYPE.TO_SORTINGCENTER;
		toStationTab.setBackgroundResource(R.drawable.left_btn_normal);
		toSortingCenternTab.setBackgroundResource(R.drawable.right_btn_pressed);
		toStationArea.setVisibility(View.GONE);
		toSortingCenterArea.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		toStationTab.setOnClickListener(this);
		toSortingCenternTab.setOnClickListener(this);
		scanBtn.setOnClickListener(this);
		
		// The clear button is visible only while the number field holds text.
		deliveryCodeText.addTextChangedListener(new TextWatcherAdapter() {
            @Override  
            public void afterTextChanged(Editable s) {  
                if (!TextUtils.isEmpty(s.toString()))
                {
                	clearDeliveryCodeBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                	clearDeliveryCodeBtn.setVisibility(View.GONE);
                } 
            }  
        });
		deliveryCodeText.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Submits once per Enter press, on key release. Returning false lets the key event
				// continue to the view's normal handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)){
					doTurnStation();
				}
				return false;
			}});
		
		clearDeliveryCodeBtn.setOnClickListener(this);
		turnStationBtn.setOnClickListener(this);
		tv_sel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The popup's item clicks go to the listener field, which maps them through
				// setSelected.
				popupWindow = PopUtil.showPopByType(TurnStationActivity.this,v_parent,listener);
				
			}
		});
		iv_clear_auto_complete.setOnClickListener(this);
		// Each button sets its own text to white and the others to black, then sets orderNoType
		// (-1, 0, 1 or 2) and a matching hint for the number field.
		rg_check_style.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.rb_auto:
					rb_auto.setTextColor(Color.WHITE);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.BLACK);
					orderNoType = -1;
					deliveryCodeText.setHint("自动识别单号");
					break;
				case R.id.rb_1:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.WHITE);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.BLACK);
					orderNoType = 0;
					deliveryCodeText.setHint("请输入运单号");
					break;
				case R.id.rb_2:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.WHITE);
					rb_3.setTextColor(Color.BLACK);
					orderNoType = 1;
					deliveryCodeText.setHint("请输入订单号");
					break;
				case R.id.rb_3:
					rb_auto.setTextColor(Color.BLACK);
					rb_1.setTextColor(Color.BLACK);
					rb_2.setTextColor(Color.BLACK);
					rb_3.setTextColor(Color.WHITE);
					orderNoType = 2;
					deliveryCodeText.setHint("请输入商家运单号");
					break;

				default:
					break;
				}
			}
		});
		actv_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			}
		});
	}
	/**
	 * Maps 2 to rb_3 with codeType 2, 1 to rb_2 with codeType 1, and any other value to rb_1 with
	 * codeType 3. Checking the radio button fires the group listener, which sets orderNoType and a
	 * hint; the setHint calls here run afterwards, so the resource hint is what remains. For
	 * example, setSelected(2) gives orderNoType 2, codeType 2 and the input_bussi_waycode hint.
	 */
	protected void setSelected(int selected) {
		rg_check_style.check(selected == 2 ? R.id.rb_3 : selected == 1 ? R.id.rb_2 : R.id.rb_1);
		if(selected==2){
			codeType = 2;
        	deliveryCodeText.setHint(R.string.input_bussi_waycode);
		}else if(selected == 1){
			codeType = 1;
        	deliveryCodeText.setHint(R.string.input_ordercode);
		}else{
			codeType = 3;
        	deliveryCodeText.setHint(R.string.input_waycode);
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and each branch returns. A tab click redraws only when it
		// changes the tab.
		if (v.equals(toStationTab)) {
			if (currentTab != TAB_TYPE.TO_STATION){
				initToStationArea();
			}
				
			return;
		}
		if (v.equals(toSortingCenternTab)) {
			if (currentTab != TAB_TYPE.TO_SORTINGCENTER){ 
				initToSortingcenterArea();
			}
				
			return;
		}
		if (v.equals(clearDeliveryCodeBtn)) {
			deliveryCodeText.setText("");
			return;
		}

		if (v.equals(turnStationBtn)) {
			doTurnStation();
			return;
		}
		if (v.equals(scanBtn)) {
			Intent intent = new Intent(this,CaptureActivityPortrait.class);
			// The scan result comes back to onActivityResult under this same request code.
			startActivityForResult(intent, R.id.start_to_capture);
			return;
		}
		if(v.equals(iv_clear_auto_complete)){
			// Clears the merchant name and the chosen id together; clearing the text alone would
			// also zero the id through the watcher.
			actv_merchant.setText("");
			merchantId = 0;
		}
	}
	
	/**
	 * The caller owns the returned dialog and must pass it to closeDialog on both the success and
	 * failure paths, or it stays on screen.
	 */
	private ProgressDialog showProgressDialog(){
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Accepts null or an already hidden dialog, so both callbacks can call it unconditionally.
	 */
	private void closeDialog(ProgressDialog dialog){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Requires a non-blank number. If a merchant name was typed without a dropdown pick, it looks
	 * the name up and rejects it when the lookup returns 0. An empty merchant field passes with
	 * merchantId 0.
	 */
	private boolean checkInput(){
		if(TextUtils.isEmpty(deliveryCodeText.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "请输入运单号!", Toast.LENGTH_LONG).show();
			return false;
		}
		if(merchantId ==0 && actv_merchant.getText().toString().length()>0){
			if(DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString())==0){
				Toast.makeText(getApplicationContext(), "请输入正确的商家名称", Toast.LENGTH_LONG).show();
				return false;
			}
			merchantId = DBHelper.getInstance(getApplicationContext()).selectMerchantId(actv_merchant.getText().toString());
		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.id.start_to_capture:
			// resultCode is not checked; only the presence of a non-empty "result" extra decides.
			// A scanned number is written into the field and submitted right away.
			if(data!=null){
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result+"");
				if(result!=null&&result.length()>0){
					deliveryCodeText.setText(result);
					doTurnStation();
				}else{
					Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "没有扫描到单号！", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void doTurnStation(){
		SoftKeyWindowUtils.hideSoftKeyWindow(this);
		if(!checkInput()){
			return;
		}
		
		final String deliverCode = deliveryCodeText.getText().toString().trim();
		String turnReasonNo = "";
		String turnReasonAddress = ""; 
		
		RunningFishApplication app = (RunningFishApplication) getApplication();
		
		int turnReasonIdx = turnReasonSel.getSelectedItemPosition(); 
		
		//指定配送商必须选择转站原因
		if(turnReasonIdx<=0){
			if (!app.user.systemDistributionCode.equals("rfd") && !app.user.systemDistributionCode.equals("WWWL0003")) {
				
			}else{
				Toast.makeText(getApplicationContext(), "请选择转站原因!", Toast.LENGTH_LONG).show();
				return;
			}
		}else{
			// Same position-1 offset as the reason spinner; a reason with statusNo "1" also needs
			// a non-blank address.
			turnReasonNo = app.data.turnReasons.get(turnReasonIdx-1).statusNo;
			turnReasonAddress = turnReasonAddressText.getText().toString().trim();
			if(turnReasonNo.equals("1") && turnReasonAddress.isEmpty()){
				Toast.makeText(getApplicationContext(), "请填写修改的地址!", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		
		if(currentTab==TAB_TYPE.TO_STATION){
			// toStationId
			int stationIdx = toStation_deliveryStationSel.getSelectedItemPosition();
			if(stationIdx<0){
				Toast.makeText(getApplicationContext(), "请选择配送站!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Relies on the spinner having been filled from this same list in
			// initToStation_StationData.
			StationInfo si = app.data.stationsInfos.get(stationIdx);
			requestTurnToStationNew(deliverCode, si.stationId, turnReasonNo, turnReasonAddress);
		}else if(currentTab==TAB_TYPE.TO_SORTINGCENTER){
			int sortingCenterIdx = toSortingCenter_sortingCenterSel.getSelectedItemPosition();
			if(sortingCenterIdx<0){
				Toast.makeText(getApplicationContext(), "请选择分拣中心!", Toast.LENGTH_LONG).show();
				return;
			}
			int stationIdx = toSortingCenter_deliveryStationSel.getSelectedItemPosition();
			if(stationIdx<0){
				Toast.makeText(getApplicationContext(), "请选择配送站!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Reads the center by index rather than through currentSortingCenter; its
			// subStationInfos were filled either locally or by the station reply before this
			// spinner could have a selection.
			SortingCenterInfo sci = app.data.sortingCenterInfos.get(sortingCenterIdx);
			StationInfo si = sci.subStationInfos.get(stationIdx);
			
			requestTurnToSortingCenterNew(deliverCode, sci.sortingCenterId,sci.sortingCenterName, si.stationId, turnReasonNo, turnReasonAddress);
		}
	}
	
	/**
	 * 转站
	 * @param deliverCode
	 * @param toStationId转往站ID
	 * @param toStationName转往站名称
	 
	 */
	private void requestTurnToStation(String deliverCode, int toStationId, String toStationName,String turnReasonNo,String turnReasonAddress){
		// Sends codeType as delivercodetype and includes the target station name; AH_001 is the
		// only success code.
		final ProgressDialog dialog = showProgressDialog();
		RequestTurnToStationInfo rq = new RequestTurnToStationInfo();
		
		RunningFishApplication app = (RunningFishApplication) getApplication();
		rq.initUser(app.user);
		
		rq.delivercodetype = codeType;
		rq.deliverCode = deliverCode;
		rq.toStationId = toStationId;
		rq.toStationName = toStationName;
		rq.reason = turnReasonNo;
		rq.address = turnReasonAddress;
		HttpUtils.getInstance().post("https://api.courier.example/api//dms/turnstation/doturntostation", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				closeDialog(dialog);
				if(t==null||t.mobileHead == null|| t.mobileHead.code == null){
					return;
				}
				// Any reply with a head code empties the number field, success or not. A network
				// failure skips this and keeps the number for a retry.
				deliveryCodeText.setText("");
				if("AH_001".equals(t.mobileHead.code)){
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playSuccessSoundAndVibrate();
				}else{
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playFailureSoundAndVibrate();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		}, true);
	}
	/**
	 * Sends orderNoType and merchantId, plus the user's deptName as stationName, and no target
	 * station name.
	 */
	private void requestTurnToStationNew(String deliverCode, int toStationId,String turnReasonNo,String turnReasonAddress){
		final ProgressDialog dialog = showProgressDialog();
		RequestTurnToStationInfoNew rq = new RequestTurnToStationInfoNew();
		
		RunningFishApplication app = (RunningFishApplication) getApplication();
		rq.initUser(app.user);
		
		rq.orderNoType = orderNoType;
		rq.orderNo = deliverCode;
		rq.toStationId = toStationId;
		rq.reason = turnReasonNo;
		rq.address = turnReasonAddress;
		rq.stationName = app.user.deptName;
		rq.merchantId = merchantId;
		HttpUtils.getInstance().post("https://api.courier.example/api//dms/turnstation/doturntostationnew", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				closeDialog(dialog);
				if(t==null||t.mobileHead == null|| t.mobileHead.code == null){
					return;
				}
				deliveryCodeText.setText("");
				// On success the merchant choice is cleared so it does not carry over to the next
				// parcel.
				if("AH_001".equals(t.mobileHead.code)){
					actv_merchant.setText("");
					merchantId = 0;
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playSuccessSoundAndVibrate();
				}else{
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playFailureSoundAndVibrate();
					// After a rejected reply the merchant row is shown so the user can name a
					// merchant and resubmit the same number.
					ll_merchant_area.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		}, true);
	}
	
	/**
	 * 转分拣中心
	 * @param deliverCode
	 * @param toSortingCenterId
	 * @param toSortingCenterName
	 * @param toStationId 转往第二站ID
	 * @param toStationName 转往第二站
	 */
	private void requestTurnToSortingCenter(String deliverCode, int toSortingCenterId, String toSortingCenterName,int toStationId,String toStationName,String turnReasonNo,String turnReasonAddress){
		// Sends codeType as delivercodetype and the second-station name; success here is AH_003.
		final ProgressDialog dialog = showProgressDialog();
		RequestTurnToSortingCenterInfo rq = new RequestTurnToSortingCenterInfo();
		
		RunningFishApplication app = (RunningFishApplication) getApplication();
		rq.initUser(app.user);
		
		rq.delivercodetype = codeType;
		rq.deliverCode = deliverCode;
		rq.toSortingCenterId = toSortingCenterId;
		rq.toSortingCenterName = toSortingCenterName;
		rq.toStationId = toStationId;
		rq.toStationName = toStationName;
		rq.reason = turnReasonNo;
		rq.address = turnReasonAddress;
		HttpUtils.getInstance().post("https://api.courier.example/api//dms/turnstation/doturntosortingcenter", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				closeDialog(dialog);
				if(t==null||t.mobileHead == null|| t.mobileHead.code == null){
					return;
				}
				deliveryCodeText.setText("");
			
				if("AH_003".equals(t.mobileHead.code)){
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playSuccessSoundAndVibrate();
				}else{
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playFailureSoundAndVibrate();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		}, true);
	}
	/**
	 * Sends orderNoType, merchantId and deptName; success is AH_003, and it handles the merchant
	 * row like requestTurnToStationNew.
	 */
	private void requestTurnToSortingCenterNew(String deliverCode, int toSortingCenterId, String toSortingCenterName,int toStationId,String turnReasonNo,String turnReasonAddress){
		final ProgressDialog dialog = showProgressDialog();
		RequestTurnToSortingCenterInfoNew rq = new RequestTurnToSortingCenterInfoNew();
		
		RunningFishApplication app = (RunningFishApplication) getApplication();
		rq.initUser(app.user);
		
		rq.orderNoType = orderNoType;
		rq.orderNo = deliverCode;
		rq.toSortingCenterId = toSortingCenterId;
		rq.toSortingCenterName = toSortingCenterName;
		rq.toStationId = toStationId;
		rq.reason = turnReasonNo;
		rq.address = turnReasonAddress;
		rq.merchantId = merchantId;
		rq.stationName = app.user.deptName;
		HttpUtils.getInstance().post("https://api.courier.example/api//dms/turnstation/doturntosortingcenternew", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				closeDialog(dialog);
				if(t==null||t.mobileHead == null|| t.mobileHead.code == null){
					return;
				}
				deliveryCodeText.setText("");
			
				if("AH_003".equals(t.mobileHead.code)){
					actv_merchant.setText("");
					merchantId = 0;
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playSuccessSoundAndVibrate();
				}else{
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					playFailureSoundAndVibrate();
					ll_merchant_area.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				closeDialog(dialog);
			}
		}, true);
	}
	
	/**
	 * Each player is prepared synchronously from a raw resource on the ring stream, and
	 * setVolumeControlStream lets the volume keys adjust that stream. The null checks keep an
	 * existing player from being rebuilt.
	 */
	private void initSound() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playSound = false;
		}

		if (playSound && mpSuccess == null) {
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			mpSuccess.setOnCompletionListener(mpListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.success);
			try {
				mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The resource descriptor is closed once setDataSource has returned; prepare then
				// loads the data.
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
	 * Vibrates even when sound is off or the player failed to load.
	 */
	private	void playSuccessSoundAndVibrate() {
		if (playSound && mpSuccess != null) {
			mpSuccess.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
	private	void playFailureSoundAndVibrate() {
		if (playSound && mpFailure != null) {
			mpFailure.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
/**
 * Popup positions map to setSelected values: 0 to 2, 1 to 1, and 2 to 3. Any other position only
 * dismisses the popup.
 */
private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0) {
				setSelected(2);
			} else if (position == 1) {
				setSelected(1);
			} else if (position == 2) {
				setSelected(3);
			}
			if(popupWindow!=null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	};


	@Override
	public void autoCompleteTextViewSelected(String merchantName, int merchantId) {
		this.merchantId = merchantId;
		actv_merchant.setText(merchantName);
		actv_merchant.setSelection(merchantName.length());
		actv_merchant.dismissDropDown();
		
	}
	@Override
	protected void onResume() {
		// Registers this activity with the shared adapter again, so picks made after returning to
		// the screen reach this instance.
		super.onResume();
		if(adapter!=null){
		adapter.setSelected(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both sound players as the activity is destroyed.
		releasePlayers(mpSuccess, mpFailure);
	}

}
