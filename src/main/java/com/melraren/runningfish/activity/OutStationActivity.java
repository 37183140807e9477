/*
 * Runs the out-station scan screen. A delivery person is picked from a spinner, a code is typed or
 * scanned, and a merchant may be named. An out-station request is then posted, and its reply
 * refreshes the waiting and outbound counters and plays a sound with vibration. onCreate wires the
 * views, builds the merchant autocomplete adapter on a worker thread and hands it to the UI thread
 * through myHandler, then fetches both counters. merchantId, orderNoType and codeType are shared
 * state: radio buttons, the popup list, autocomplete callbacks and onNewIntent set them, and they
 * are read when a request or scan intent is built.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.SearchAdapter;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.RequestBase;
import com.melraren.runningfish.bean.RequestOutStationInfo;
import com.melraren.runningfish.bean.RequestOutStationInfoNew;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UserInfo;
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
 * 出站扫描
 * 
 */
public class OutStationActivity extends BaseActivity implements View.OnClickListener,AutoCompleteTextViewSelected {

    /** 出站单所有总量保存的key */
    private static final String HAVE_OUT_STATION_COUNT_KEY = "count";
    /** 出站单所有总量保存的sp */
    private static final String HAVE_OUT_STATION_COUNT_SP = "out_station_count";
    /** 震动的时长 */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Its positions match app.data.deliveryMen one to one, because initDeliverManSpinnerData
     * builds the names from that list in order. Every handler uses the selected position as an
     * index into that list.
     */
    private Spinner spDeliveryMen;
    private View ivScanBtn, ivClearInput, tvOutStation,iv_clear_auto_complete;
    private EditText etDeliveryCode;
    /**
     * initSound clears this when the ringer is not in normal mode. Once it is false, no players
     * are created and the play methods only vibrate.
     */
    private boolean playSound = true;
    /**
     * Prepared once in initSound and rewound by mpListener after each play, so start can be called
     * again for the next result. It stays null if loading the raw resource failed.
     */
    private MediaPlayer mpSuccess;
    private MediaPlayer mpFailure;
    /** 查询所有待出站量 */
    private TextView tvWaitOutStationCount;
    /** 已出站量 */
    private TextView tvOutStationCount;
    /**
     * Tapping this area opens WaitOutStationDetailsActivity through onClick.
     */
    private LinearLayout llWaitOutStationCountArea;
    private ArrayAdapter<String> deliveryMenAdapter;
    /** 1订单，2商家运单，3运单 */
    private int codeType = 2;
    /**
     * Opens the PopupWindow whose rows choose codeType and the matching radio button through
     * listener and setSelected.
     */
    private TextView tv_sel_order;
    private View v_parent;
    private PopupWindow popupWindow;
    /**
     * Chooses orderNoType: rb_auto gives -1, rb_1 gives 0, rb_2 gives 1 and rb_3 gives 2. The
     * value goes into both the scan intent and the new out-station request.
     */
    private RadioGroup rg_check_style;
    private RadioButton rb_auto,rb_1,rb_2,rb_3;
    /**商家*/
    private AutoCompleteTextView actv_merchant;
    /**自动补全adapter*/
    public SearchAdapter adapter=null;
    /**
     * Made visible after a scan returns a code and after a rejected new out-station request, so a
     * merchant name can be added before the code is submitted again.
     */
    private View ll_merchant_area;
    /**商家id*/
    private int merchantId=0;
    /**出站订单号类型*/
    private int orderNoType=-1;
    /**
     * The what value of the only message myHandler acts on. The worker thread started by
     * initAutoComepleteTextView sends it once.
     */
    private final int MESSAGE_NEXT = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_out_station);
    	
        initTitle(getResources().getString(R.string.str_out_station));
        // Order matters here: findView must run first, because setListener and every later init
        // call touch the views it looks up.
        findView();
        setListener();
    	initAutoComepleteTextView();
        // The spinner data is set before getOutStationCount reads the selected position. With an
        // empty delivery list that position is negative, and only a toast is shown.
        initDeliverManSpinnerData();
        getWaitOutStationCount();
        getOutStationCount();
        initSound();
    	
	}
   
    /**
     * Builds the adapter off the UI thread, because createAdapter may read the local database and
     * start a merchant download. It then posts back, so only the main thread touches
     * actv_merchant.
     */
    private void initAutoComepleteTextView(){
        boolean success = true;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Fills adapter. The field can stay null when no merchants are stored and no user
                // is flagged in preferences.
                createAdapter();
                // The posted runnable runs on the thread that owns myHandler, which is the main
                // thread. It only sends MESSAGE_NEXT, and handleMessage then does the view work.
                myHandler.postDelayed(new Runnable(){    
                    
                    @Override
                    public void run() {
                        if(success){
                            //在主线程中刷新
                            myHandler.sendEmptyMessage(MESSAGE_NEXT);
                        }
                    }
                } , 0);    
            }
        }).start();

        
    }
    
    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and handleMessage runs there.
     */
    Handler myHandler = new Handler() {    
        public void handleMessage(Message msg) {   
             switch (msg.what) {    
                case MESSAGE_NEXT:   
                    //更新UI
          actv_merchant.setThreshold(1);
          // With a null adapter the field is still enabled below, just without suggestions.
          if (adapter!=null) {
               actv_merchant.setAdapter(adapter);
           }
            actv_merchant.addTextChangedListener(new TextWatcher(){
                
                @Override    
                public void onTextChanged(CharSequence s, int start, int before,    
                        int count) {    
                }    
                @Override    
                public void beforeTextChanged(CharSequence s, int start, int count,    
                        int after) {    
                }    
                @Override    
                public void afterTextChanged(Editable s) {    
                    //自动完成触发文本改变监听事件之后，更新merchantId，重置为0    
                    if (s.toString().length()<1) {
                        // Only empty text resets merchantId to 0. Other edits keep the last id
                        // until a suggestion is picked or the clear button is tapped.
                        merchantId=0;
                        Log.e("afterTextChanged", "merchantId"+merchantId);
                    }
                }    
                    
            });
            // These lines reverse the loading state that findView set: the field is disabled with
            // a loading hint and the clear button is disabled.
            actv_merchant.setEnabled(true);
            iv_clear_auto_complete.setEnabled(true);
            iv_clear_auto_complete.setVisibility(View.VISIBLE);
            actv_merchant.setHint("单号重复时输入商家名称");
            break;
             }   
          super.handleMessage(msg);        
        }    
   };
   
   /**
    * Reuses an adapter kept in NameUtils when one exists. Otherwise it builds one from DBHelper's
    * merchant list. If that list is null and the user_is_null preference says a user exists, it
    * asks GetMerchantListUtils to fetch merchants and reads the database again. Runs on the worker
    * thread from initAutoComepleteTextView.
    */
   private void createAdapter() {
       //判断adapter是否为空
       if (NameUtils.getAdapter() != null) {
           adapter = NameUtils.getAdapter();
           // Points the cached adapter at this activity, so that picking a suggestion calls
           // autoCompleteTextViewSelected here and not on an earlier screen.
           adapter.setSelected(this);
      }
       
       //直接创建adapter
      else {
          List<Merchant> listMerchant=DBHelper.getInstance(getApplicationContext()).selectMerchantList();
          //判断是否有数据库
          if (listMerchant!=null) {
              // A non-null list is accepted here even when it is empty. The second read below, by
              // contrast, needs at least one merchant.
              adapter=new SearchAdapter<Merchant>(this, android.R.layout.simple_dropdown_item_1line, listMerchant, -1);
          }
          else {
              //判断是否有用户登录信息
              SharedPreferences sp = getSharedPreferences("user_is_null", Context.MODE_PRIVATE );
              boolean isHaveUser=sp.getBoolean("user", false);
              if (isHaveUser) {
                  RunningFishApplication app = (RunningFishApplication)getApplication();
                  // Passes the current time as the argument. The database is read again right
                  // after this call, so only merchants stored by then appear.
                  GetMerchantListUtils.getInstence(getApplicationContext(), app.user)
                  .getMerchant(System.currentTimeMillis());
                  //下载数据库
                  listMerchant=DBHelper.getInstance(getApplicationContext()).selectMerchantList();
                  if (listMerchant!=null&&listMerchant.size()>0) {
                      adapter=new SearchAdapter<Merchant>(this, android.R.layout.simple_dropdown_item_1line, listMerchant, -1);
                  }
                  else {
                      adapter=null;
                  }
              }
              else {
                adapter=null;
            }
        }
          if (adapter!=null) {
          // Caching the adapter in NameUtils lets later screens skip the database read.
          NameUtils.setAdapter(adapter);
            //放接口
            adapter.setSelected(this);
      }

        
   }
    }
   
	/**
	 * 处理页面间的跳转
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Acts only when a code arrives in the "delverCode" extra, with "MerchantName" and
		// "MerchantId" alongside it. Without that extra nothing changes.
		if (intent.getStringExtra("delverCode") != null) {
			final String deliverCode = intent.getStringExtra("delverCode");
			final String merchantName=intent.getStringExtra("MerchantName");
			final int merchantIdFromDetail=intent.getIntExtra("MerchantId", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请站长核实货物分配配送员是否正确，以免误操作");
			// Nothing is filled in until the user confirms. On confirm the code, merchant id and
			// name are set and the waybill-number radio (orderNoType 0) is checked.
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
					// Cancel clears whatever code is in the field, not only the incoming one.
					etDeliveryCode.setText("");
				}
			});
			builder.show();
		}

		
	}

	private void findView() {
        llWaitOutStationCountArea = (LinearLayout) findViewById(R.id.ll_wait_out_station_count_area);
        tvWaitOutStationCount = (TextView) findViewById(R.id.tv_wait_out_station_count);
        iv_clear_auto_complete=findViewById(R.id.iv_clear_auto_complete);
        // The clear button and the merchant field stay disabled until myHandler has finished
        // loading the adapter.
        iv_clear_auto_complete.setEnabled(false);
        tvOutStationCount = (TextView) findViewById(R.id.tv_out_station_count);
        spDeliveryMen = (Spinner) findViewById(R.id.sp_deliverman);
        ivScanBtn = (ImageView) findViewById(R.id.iv_scan_btn);
        etDeliveryCode = (EditText) findViewById(R.id.et_delivery_code);
        ivClearInput = (ImageView) findViewById(R.id.iv_clear_input);
        tvOutStation = (TextView) findViewById(R.id.tv_out_station_btn);
        tv_sel_order=(TextView) findViewById(R.id.tv_sel_order);
        v_parent=findViewById(R.id.v_parent);
        ll_merchant_area=findViewById(R.id.ll_merchant_area);
        rg_check_style=(RadioGroup) findViewById(R.id.rg_check_style);

        rb_auto=(RadioButton) findViewById(R.id.rb_auto);
        // Checked before setListener installs the radio listener, so no callback runs and this
        // matches the orderNoType default of -1.
        rb_auto.setChecked(true);
        rb_1=(RadioButton) findViewById(R.id.rb_1);
        rb_2=(RadioButton) findViewById(R.id.rb_2);
        rb_3=(RadioButton) findViewById(R.id.rb_3);
        actv_merchant=(AutoCompleteTextView)findViewById(R.id.actv_merchant);
        actv_merchant.setEnabled(false);
        actv_merchant.setHint("加载本地商家信息。。。");
        
    }

    /**
     * 设置监听
     */
    private void setListener() {
        llWaitOutStationCountArea.setOnClickListener(this);
        ivScanBtn.setOnClickListener(this);
        iv_clear_auto_complete.setOnClickListener(this);
        // Shows the clear icon only while the code field has text.
        etDeliveryCode.addTextChangedListener(new TextWatcherAdapter() {
          
			@Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    ivClearInput.setVisibility(View.INVISIBLE);
                }else {
                    ivClearInput.setVisibility(View.VISIBLE);
                }
            }
          
        });
        // Enter submits the same way as the out-station button. Only the key-up event triggers it,
        // so one press sends one request, and returning false lets the field handle the key as
        // usual.
        etDeliveryCode.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					doOutStation();
				}
				return false;
			}
		});
        ivClearInput.setOnClickListener(this);
        tvOutStation.setOnClickListener(this);
        tv_sel_order.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Kept in popupWindow so that listener can dismiss it after a row is picked.
                popupWindow = PopUtil.showPopByType(OutStationActivity.this, v_parent, listener);
            }
        });
        
        //选择运单号类型状态
        rg_check_style.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case makes the checked button's text white and the others black, then sets
                // orderNoType and the matching hint on the code field.
                switch (checkedId) {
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

        //选中自动补全商家名称
        actv_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
             }


        });
        
    }
    
    /**
     * Maps a type number to codeType and a hint: 2 and 1 keep their value and anything else
     * becomes 3. listener passes 2, 1 and 3 for popup rows 0, 1 and 2. The matching radio button
     * is checked too, so the new request's orderNoType follows the pick.
     */
    protected void setSelected(int position) {
        rg_check_style.check(position == 2 ? R.id.rb_3 : position == 1 ? R.id.rb_2 : R.id.rb_1);
        if (position == 2) {
            codeType = 2;
            etDeliveryCode.setHint(R.string.input_bussi_waycode);
        }else if (position == 1) {
            codeType = 1;
            etDeliveryCode.setHint(R.string.input_ordercode);
        }else {
            codeType = 3;
            etDeliveryCode.setHint(R.string.input_waycode);
        }
    }
    /**
     * 查询所有待出站量
     */
    private void getWaitOutStationCount(){
    	RequestBase request = new RequestBase();
        // Sends only the user fields filled by initUser. The reply body is parsed as JSON and its
        // Count value is shown.
        request.initUser(((RunningFishApplication)getApplication()).user);
        
        HttpUtils.getInstance().post("https://api.example/api//dms/outstation/getwaitoutstationcount", request , new AjaxCallBack<Response>() {

            @Override
            public void onSuccess(Response response) {
                
                // Every link is checked before the code is compared. A missing head, any code
                // other than AG_001, a JSON error or a network failure leaves the counter
                // unchanged.
                if (response != null && response.mobileHead != null && response.mobileHead.code != null
                        && "AG_001".equals(response.mobileHead.code)) {
                    try {
                        JSONObject jo = new JSONObject(response.mobileBodyStr);
                        int count = jo.getInt("Count");
                        tvWaitOutStationCount.setText(count + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        },true);
    	 
    }
    
    private void getOutStationCount(){
    	// A negative position means nothing is selected. That happens when deliveryMen was null or
    	// empty and so no adapter was set.
    	int deliverManPosition = spDeliveryMen.getSelectedItemPosition();
    	if(deliverManPosition<0){
    		Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u914d\u9001\u5458!", Toast.LENGTH_LONG).show();
    		return;
    	}
    	RunningFishApplication app = (RunningFishApplication)getApplication();
        // The spinner position can index deliveryMen directly, because the spinner names were
        // built from this list in the same order.
        UserInfo deliverMan=app.data.deliveryMen.get(deliverManPosition);
    	RequestBase request= new RequestBase();
    	request.initUser(((RunningFishApplication)getApplication()).user);
    	// userId is set to the chosen delivery person's id after initUser, so the count follows
    	// the spinner selection.
    	request.userId = deliverMan.userId;
    	HttpUtils.getInstance().post("https://api.example/api/dms/BackStation/GetWaitBackStationCount", request , new AjaxCallBack<Response>() {

            @Override
            public void onSuccess(Response response) {
            	// AE_001 shows Count. GL_000 shows the server message, or a default busy text when
            	// that message is empty. Any other code shows the default text.
            	if("AE_001".equals(response.mobileHead.code)){
            		try {
            			
            			JSONObject jo = new JSONObject(response.mobileBodyStr);
            			long count=jo.getInt("Count");
						tvOutStationCount.setText(count+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}else if("GL_000".equals(response.mobileHead.code)){
	    			String message = TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message;
	    			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	    		} else {
	    			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
	    		}
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        },true);
    }
    
    @Override
    public void onClick(View v){
    	// Views are told apart by equals, because one listener serves several views.
    	if(v.equals(ivClearInput)){
    		etDeliveryCode.setText("");
    	}else if(v.equals(tvOutStation)){
    		//出站
    		doOutStation();
    	}else if(v.equals(ivScanBtn)){
			//启动扫描
			RunningFishApplication app = (RunningFishApplication) getApplication();
			int deliverManPosition = spDeliveryMen.getSelectedItemPosition();
			if (deliverManPosition < 0) {
				Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u914d\u9001\u5458!", Toast.LENGTH_LONG).show();
				return;
			}
			// The spinner position indexes deliveryMen here as well, after the negative case has
			// returned.
			UserInfo deliverMan = app.data.deliveryMen.get(deliverManPosition);
			Intent intent=new Intent(this, CaptureActivityPortrait.class);
			intent.putExtra("from", "OutStation");
            // The scanner receives the values the new request also uses: orderNoType, the person's
            // name and id, isSendSms set to true and the merchantId below.
            intent.putExtra("orderNoType", orderNoType);
            intent.putExtra("deliverManName", deliverMan.userName);
            intent.putExtra("deliverManId", deliverMan.userId);
            intent.putExtra("isSendSms", true);
            // When no suggestion was picked but a name is typed, the id is looked up from the
            // text. A lookup result of 0 leaves merchantId at 0, and 0 is what the scanner
            // receives.
            if (merchantId==0&&actv_merchant.getText().toString().length()>0&&
                    DBHelper.getInstance(getApplicationContext())
                    .selectMerchantId(actv_merchant.getText().toString())!=0
                    ) {
                merchantId=DBHelper.getInstance(getApplicationContext())
                        .selectMerchantId(actv_merchant.getText().toString());
            }
            intent.putExtra("merchantId", merchantId);
			// The view id doubles as the request code, so onActivityResult can match the reply.
			startActivityForResult(intent, R.id.start_to_capture);
        }else if(v.equals(llWaitOutStationCountArea)){
        	// 待出站明细
            Intent intent = new Intent(this,
                    WaitOutStationDetailsActivity.class);
            startActivity(intent);
        }else if(v.equals(iv_clear_auto_complete)){
            actv_merchant.setText("");
            // Clearing the name also drops the id, so it is not sent with the next request.
            merchantId=0;
        }
    }
    
    private ProgressDialog showProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("\u8bf7\u7a0d\u5019 ...");
		progressDialog.show();
		// Only touches outside the dialog are blocked; the back key can still cancel it.
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}
	
	private void closeDialog(ProgressDialog dialog) {
			// Checks the dialog is still showing, for example in case back cancelled it before the
			// reply arrived.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
	}
	
	/**
	 * 校验输入：单号不能为空，填写的商家名称必须有效
	 * @return
	 */
	private boolean checkInput(){
		// Returns false for a code that is blank after trimming, or for a typed merchant name with
		// no database id. When the name resolves, merchantId is filled as a side effect. Example:
		// with merchantId 0 and a lookup result of 0, a toast is shown and false is returned. With
		// a lookup result of 57, merchantId becomes 57 and true is returned.
		boolean flag=false;
		if(TextUtils.isEmpty(etDeliveryCode.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u8fd0\u5355\u53f7!", Toast.LENGTH_LONG).show();
			flag=false;
		}else{
            //商家不为空，判断id是否有效
		    if (merchantId==0&&actv_merchant.getText().toString().length()>0) {
              // On success the lookup runs twice: once to test the name and once to store the id.
              if (DBHelper.getInstance(getApplicationContext())
                      .selectMerchantId(actv_merchant.getText().toString())==0) {
                  Toast.makeText(getApplicationContext(), "请输入正确的商家名称", Toast.LENGTH_LONG).show();
                  flag=false;
                return flag;
            }
                else {
                    merchantId=DBHelper.getInstance(getApplicationContext())
                              .selectMerchantId(actv_merchant.getText().toString());
                flag=true;    
                }
                           
            }else
			flag=true;
		}
		return flag;
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		switch (requestCode) {
		case R.id.start_to_capture:
			// A null result intent is handled the same way as an empty result.
			if (data != null) {
				// 扫描的
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result + "");
				if (result != null && result.length() > 0) {
					etDeliveryCode.setText(result);
					
				    // A scanned code reveals the merchant area so a name can be added before
				    // submitting.
				    ll_merchant_area.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u626b\u63cf\u5230\u5355\u53f7\uff01", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u626b\u63cf\u5230\u5355\u53f7\uff01", Toast.LENGTH_LONG).show();
			}
			//从后台更新统计总量（所选配送员的），无论是否扫到单号
            getWaitOutStationCount();
            getOutStationCount();
			break;
		default:
			break;
		}
    }
    
    /**
     * 扫描后的请求
     */
    private void doOutStation(){
    	// 隐藏软键盘
		SoftKeyWindowUtils.hideSoftKeyWindow(this);
		// Input is checked before the spinner, so a missing code is reported first. After
		// checkInput passes, merchantId may already hold an id resolved from the typed name.
		if(checkInput()){
	    	// Trimmed here as in checkInput, so leading or trailing spaces are not sent.
	    	String deliverCode = etDeliveryCode.getText().toString().trim();
	    	RunningFishApplication app = (RunningFishApplication)getApplication();
	    	int deliverManPosition = spDeliveryMen.getSelectedItemPosition();
	    	if(deliverManPosition<0){
	    		Toast.makeText(getApplicationContext(), "\u8bf7\u9009\u62e9\u914d\u9001\u5458!", Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	
	    	// The new request sends orderNoType and merchantId. codeType is read only by
	    	// requestOutStation.
	    	UserInfo deliverMan = app.data.deliveryMen.get(deliverManPosition);
	    	
	    	//出站新接口
            requestOutStationNew(deliverCode, deliverMan.userId, true);
	    	
		}
    }
    
    /**
     * 旧出站接口请求
     */
    private void requestOutStation( String deliverCode,int deliverManId,String deliverManName,boolean isSendSms){
    	//弹出进度条通知用户
    	final ProgressDialog dialog = showProgressDialog();
    	
    	RequestOutStationInfo requestInfo=new RequestOutStationInfo();
    	RunningFishApplication app = (RunningFishApplication)getApplication();
    	requestInfo.initUser(app.user);
    	requestInfo.deliverCode=deliverCode;
    	// This older request sends codeType as delivercodetype, along with the assignee's id and
    	// name, instead of orderNoType and a merchant.
    	requestInfo.delivercodetype=codeType;
    	requestInfo.assignUserId=deliverManId;
    	requestInfo.assignUserName=deliverManName;
    	requestInfo.isSendSms=isSendSms;

        HttpUtils.getInstance().post("https://api.example/api//dms/outstation/dooutstation", requestInfo , new AjaxCallBack<Response>() {
    
            @Override
            public void onSuccess(Response response) {
            	
            	// The dialog closes first, so it goes away even when the response has no head.
            	OutStationActivity.this.closeDialog(dialog);
                
                if (response != null && response.mobileHead != null && response.mobileHead.code != null) {
                	//将单号清空
            		etDeliveryCode.setText("");
            		// Any non-null head clears the code. AG_003 means success: the body's
            		// WaitOutStationCount and WaitBackStationCount are shown. Any other code shows
            		// the server message and plays the failure sound.
            		if("AG_003".equals(response.mobileHead.code)){
            			//出站成功
            			Toast.makeText(getApplicationContext(),response.mobileHead.message, Toast.LENGTH_LONG).show();
            			playSuccessSoundAndVibrate();
            			//用返回的数据更新统计总量
                        try {
                            JSONObject jo=new JSONObject(response.mobileBodyStr);
                            int waitOutStationCount=jo.getInt("WaitOutStationCount");
                            // The outbound counter shows WaitBackStationCount, which matches the
                            // back-station count endpoint that getOutStationCount queries.
                            int haveOutStationCount=jo.getInt("WaitBackStationCount");
                            tvWaitOutStationCount.setText(waitOutStationCount + "");
                            tvOutStationCount.setText(haveOutStationCount + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
						Toast.makeText(getApplicationContext(),response.mobileHead.message,  Toast.LENGTH_LONG).show();
						playFailureSoundAndVibrate();
					}
                	
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	// A network failure only closes the dialog. No toast or sound follows, and the
            	// code stays in the field for another try.
            	OutStationActivity.this.closeDialog(dialog);
            }
        },true);
    }
    
    /**
     * Same flow as requestOutStation, but it sends orderNoType, merchantId and the station name.
     * On success it also clears the merchant, so the next code starts with none.
     */
    private void requestOutStationNew( String deliverCode,int deliverManId,boolean isSendSms){
        //弹出进度条通知用户
        final ProgressDialog dialog = showProgressDialog();
        
        RequestOutStationInfoNew requestInfo=new RequestOutStationInfoNew();
        RunningFishApplication app = (RunningFishApplication)getApplication();
        requestInfo.initUser(app.user);
        requestInfo.orderNo=deliverCode;
        requestInfo.orderNoType=orderNoType;
        requestInfo.toDeliverManId=deliverManId;
        // stationName comes from the logged-in user's deptName.
        requestInfo.stationName=app.user.deptName;
        requestInfo.merchantId=merchantId;
        requestInfo.isSendSms=isSendSms;

        HttpUtils.getInstance().post("https://api.example/api//dms/outstation/dooutstationnew", requestInfo , new AjaxCallBack<Response>() {
    
            @Override
            public void onSuccess(Response response) {
                
                OutStationActivity.this.closeDialog(dialog);
                
                if (response != null && response.mobileHead != null && response.mobileHead.code != null) {
                    //将单号清空
                    etDeliveryCode.setText("");
                    if("AG_003".equals(response.mobileHead.code)){
                        //出站成功
                        actv_merchant.setText("");
                        // Reset explicitly, because the TextWatcher that zeroes the id on empty
                        // text exists only after myHandler has run.
                        merchantId=0;
                        Toast.makeText(getApplicationContext(),response.mobileHead.message, Toast.LENGTH_LONG).show();
                        playSuccessSoundAndVibrate();
                        //用返回的数据更新统计总量
                        try {
                            JSONObject jo=new JSONObject(response.mobileBodyStr);
                            int waitOutStationCount=jo.getInt("WaitOutStationCount");
                            int haveOutStationCount=jo.getInt("WaitBackStationCount");
                            tvWaitOutStationCount.setText(waitOutStationCount + "");
                            tvOutStationCount.setText(haveOutStationCount + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),response.mobileHead.message,  Toast.LENGTH_LONG).show();
                        playFailureSoundAndVibrate();
                        // A rejected code opens the merchant area, so the user can add a merchant
                        // name and submit again.
                        ll_merchant_area.setVisibility(View.VISIBLE);
                    }
                    
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                OutStationActivity.this.closeDialog(dialog);
            }

           },true);
    }
	/**
	 * 初始化配送员spiner中数据
	 */
	private void initDeliverManSpinnerData(){
		// If deliveryMen is null or empty no adapter is set. Every later getSelectedItemPosition
		// then returns a negative value, and each action stops at the toast.
		RunningFishApplication app = (RunningFishApplication)getApplication();
		
		if(app.data.deliveryMen!=null&&!app.data.deliveryMen.isEmpty()){
			String[] deliveryMenNames=new String[app.data.deliveryMen.size()];
			for(int i=0;i<app.data.deliveryMen.size();i++){
				deliveryMenNames[i]=app.data.deliveryMen.get(i).userName;
			}
			deliveryMenAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,deliveryMenNames);
			spDeliveryMen.setAdapter(deliveryMenAdapter);
		}
		
		// Every selection the spinner reports, including its first one, fetches the outbound count
		// again for that person.
		spDeliveryMen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
	            //选择后，重新获取
	            getOutStationCount();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	
	}
	
	/**
	 * Maps popup rows to type numbers: row 0 to 2, row 1 to 1, row 2 to 3. Any other row changes
	 * nothing but still dismisses the popup.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                setSelected(2);
            }
            else if (position == 1) {
                setSelected(1);
            }
            else if (position == 2) {
                setSelected(3);
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };
	
    /**
     * 初始化成功、失败提示音
     */
    private void initSound(){
        // Reads the ringer mode once. If it is not normal when the screen opens, sounds stay off
        // for the life of this screen even if the mode changes later.
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
            playSound = false;
        }
        if (playSound && mpSuccess == null ) {
            // The volume keys on this screen then adjust the ring stream that the players use.
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpSuccess = new MediaPlayer();
            mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
            mpSuccess.setOnCompletionListener(mpListener);

            // The raw resource's offset and length are passed, because the clip lives inside the
            // package file. The descriptor is closed once the source is set.
            AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.success);
            try {
                mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mpSuccess.prepare();
            } catch (IOException e) {
                // On failure the player is released and becomes null, so the play methods skip
                // sound and only vibrate.
                mpSuccess.release();
                mpSuccess = null;
            }
        }
        if (playSound && mpFailure ==null) {
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpFailure = new MediaPlayer();
            mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
            mpFailure.setOnCompletionListener(mpListener);
            
            AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.failure);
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
     * Vibrates for VIBRATE_DURATION milliseconds on every call, whether or not sound is enabled.
     */
    private void playSuccessSoundAndVibrate(){
        if (playSound && mpSuccess != null) {
            mpSuccess.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
    
    private void playFailureSoundAndVibrate(){
        if (playSound && mpFailure != null) {
            mpFailure.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
	
    /**
     * 音频播放完毕后回到开头，以便下次播放
     */
    private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds to the start, so the next start plays the whole clip.
            mediaPlayer.seekTo(0);
        }
    };
    
    //自动完成选项回调方法
    @Override
    public void autoCompleteTextViewSelected(String merchantName, int merchantIdForCallBack) {
        // Called through the SearchAdapter when a suggestion is picked. The id is stored before
        // setText, and because the name is not empty the TextWatcher keeps it. The cursor then
        // moves to the end, and the list is closed because setting the text can reopen it.
        merchantId=merchantIdForCallBack;
        actv_merchant.setText(merchantName);
          actv_merchant.setSelection(merchantName.length());
          actv_merchant.dismissDropDown();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter can be shared through NameUtils with other screens, so the callback is
        // pointed back here each time this screen returns to the front.
        if (adapter!=null) {
            //放接口
            adapter.setSelected(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayers(mpSuccess, mpFailure);
    }
    
}
