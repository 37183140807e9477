/*
 * Runs the vehicle-loading screen where batch codes are typed or scanned and checked one at a time
 * against the server. A code from the Enter key, the load button or the scanner result goes
 * through upLoadCar and requestLoadCar, which post it together with the current carrier state. A
 * successful reply is parsed into a ResponseUploadCar, and setUploadData merges it into uploadList
 * and batList, rebuilds the list and shows the carrier row. The commit button passes batList and
 * the carrier name on to PersonCarInfoActivity. Two in-app broadcasts either delete a batch by its
 * position or reset the screen after the load is submitted.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.adpater.UpCarAdapter;
import com.melraren.runningfish.bean.CarrierInfo;
import com.melraren.runningfish.bean.RecUploadCar;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.ResponseUploadCar;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;
import com.melraren.runningfish.view.SelectPopWindow;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 *上车界面
 */
public class UpCarActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * Bound in findView. findView has to run before setListener, because the listeners are
	 * attached to these views.
	 */
	ImageView iv_scan_btn_up_car;
	EditText  et_code_up_car;
	ImageView iv_clear_input;
	TextView tv_up_car_btn;
	LinearLayout ll_destination_up_car;
	TextView tv_station_up_car;
	ListView lv_up_car;
	/**
	 * Vibration length in milliseconds, used by both the success and the failure feedback.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private MediaPlayer mpSuccess;
	private MediaPlayer mpFailure;
	/**
	 * Cleared in initSound when the ringer is not in normal mode. After that, neither sound player
	 * is created or played.
	 */
	private boolean playSound = true;
	/**
	 * Batches accepted so far, in scan order. The list adapter reads from it, and its indexes must
	 * match batList because the delete broadcast removes the same position from both.
	 */
	private List<ResponseUploadCar> uploadList=new ArrayList<ResponseUploadCar>();
	private List<ResponseUploadCar> cacheList=new ArrayList<ResponseUploadCar>();
	private List<ResponseUploadCar> fromCacheList;
	/**
	 * Replaced by the server's carrier list whenever a reply says the batch has carriers. The
	 * selection popup reads from it.
	 */
	private List<CarrierInfo> carrierList=new ArrayList<CarrierInfo>();
	private UpCarAdapter carAdapter;
	/**
	 * The last successfully parsed reply. When isHaveCarrier is set, its batchno is sent as
	 * existbatchno with the next scan.
	 */
	private ResponseUploadCar upLoadCarObj;
	private Gson gson1;
	/**
	 * Stays true until the first onSuccess callback, and while true the request carries no carrier
	 * fields. The upload-success broadcast sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Copied from IsHaveCarrier in the last parsed reply. It decides whether a carrier is sent
	 * with requests and whether commit requires one.
	 */
	private boolean isHaveCarrier = false;
	/**
	 * Stays true until the user picks an entry in the popup. For a multi-carrier reply it decides
	 * between a blank name with the selector shown and the name saved in preferences.
	 */
	private boolean isFirstSelected = true;
	/**
	 * Batch numbers at the same indexes as uploadList. setUploadData rebuilds it from uploadList
	 * on every success, and it is the list handed to the commit screen.
	 */
	private List<String> batList;
	Button btn_commit_up_car;
	//承运商姓名
	private String carrierName;
	TextView tv_out_code;
	private LinearLayout ll_carrier;
	private TextView tv_carrier;
	private ImageView iv_selected_carrier;
	private String inputBatchCode;
	private CarrierInfo carrierObj;
	private View v_line;
	private TextView tv_have_scan_count;
	/**
	 * Rises by one for each accepted code and falls by one for each delete, never below zero. A
	 * repeated batch still counts here even though setUploadData does not add it to the list a
	 * second time.
	 */
	private int scanCount=0;
	Button btn_return_up_car;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyBroadcast broadcast;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	protected static final String TAG = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_car);
		initTitle(getResources().getString(R.string.str_up_car));
		findView();
		setListener();
		initSound();
		// The receiver is registered as not exported, so only broadcasts from inside the app reach
		// it.
		broadcast = new MyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melraren.runningfish.deletebatch");
		filter.addAction("com.melraren.runningfish.upload.success");
		registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
	
		
	}
	
	private void findView() {
		iv_scan_btn_up_car=(ImageView) findViewById(R.id.iv_scan_btn_up_car);
		et_code_up_car=(EditText) findViewById(R.id.et_code_up_car);
		iv_clear_input=(ImageView) findViewById(R.id.iv_clear_input);
		tv_up_car_btn=(TextView) findViewById(R.id.tv_up_car_btn);
		ll_destination_up_car=(LinearLayout) findViewById(R.id.ll_destination_up_car);
		tv_out_code=(TextView) findViewById(R.id.tv_out_code);
		tv_station_up_car=(TextView) findViewById(R.id.tv_station_up_car);
		lv_up_car=(ListView) findViewById(R.id.lv_up_car);
		btn_commit_up_car=(Button) findViewById(R.id.btn_commit_up_car);
		// Commit stays disabled until setUploadData adds the first batch.
		btn_commit_up_car.setEnabled(false);
		ll_carrier=(LinearLayout) findViewById(R.id.ll_carrier);
		tv_carrier=(TextView) findViewById(R.id.tv_name_carrier);
		iv_selected_carrier=(ImageView) findViewById(R.id.iv_selected_carrier);
		v_line=findViewById(R.id.v_line);
		tv_have_scan_count=(TextView) findViewById(R.id.tv_have_scan_count);
		
		// Serializes the chosen carrier so it can be kept in preferences.
		gson1=new Gson();
	
		
	}
	private void setListener() {
		// The clear icon is shown only while the field holds text.
		et_code_up_car.addTextChangedListener(new TextWatcherAdapter(){

			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					iv_clear_input.setVisibility(View.INVISIBLE);
				}else{
					iv_clear_input.setVisibility(View.VISIBLE);
				}
			}
			
		});
		et_code_up_car.setOnKeyListener(new View.OnKeyListener() {
			
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_UP submits once per key press, not once for the down
                    // event and again for the up event. Returning false lets the EditText still
                    // handle the key itself.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        upLoadCar();
                    }
                return false;
            }
        });
		iv_scan_btn_up_car.setOnClickListener(this);
		iv_clear_input.setOnClickListener(this);
		tv_up_car_btn.setOnClickListener(this);
		btn_commit_up_car.setOnClickListener(this);
		iv_selected_carrier.setOnClickListener(this);
	}
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_input:
			et_code_up_car.setText("");
			break;
		case R.id.tv_up_car_btn:
			upLoadCar();
			break;
		case R.id.iv_scan_btn_up_car:
			// The scanner result comes back to onActivityResult under this same request code.
			Intent intent2 = new Intent(this, CaptureActivityPortrait.class);
			startActivityForResult(intent2, R.id.start_to_capture);
			break;
		case R.id.iv_selected_carrier:
			// The popup opens only when the last reply supplied carriers.
			if(carrierList!=null&&carrierList.size()>0){
				showPop();
			}
			break;
		case R.id.btn_commit_up_car:
			Intent intent3 = new Intent(this, PersonCarInfoActivity.class);
			// Commit needs at least one batch. If the batch has carriers, the carrier text must
			// also be non-blank, and carrierName is passed along with batList.
			if(batList!=null&&batList.size()>0){
				Bundle bundle = new Bundle();  
				bundle.putSerializable("batList", (Serializable) batList);  
				intent3.putExtra("bundle",bundle);   
				if (isHaveCarrier) {
					if(!TextUtils.isEmpty(tv_carrier.getText().toString().trim())){
						intent3.putExtra("carrierName", carrierName);
						startActivity(intent3);
					}else{
						Toast.makeText(this, "请先选择承运商", Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivity(intent3);
				}
			}else{
				Toast.makeText(this, "批次号不能为空", Toast.LENGTH_SHORT).show();
			}
				break;
		default:
			break;
		}
	}
	/**
	 * Picking a row sets carrierName, carrierObj and the shown text. It also saves the name and
	 * the carrier as JSON under "rfd", and setUploadData reads that name back once isFirstSelected
	 * is false.
	 */
	private void showPop() {
		final SelectPopWindow selectPopWindow=new SelectPopWindow(this);
		ListView lv_select=(ListView) selectPopWindow.getView().findViewById(R.id.lv_select);
		SelectAdapter selectAdapter=new SelectAdapter(carrierList);
		lv_select.setAdapter(selectAdapter);
		lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isFirstSelected=false;
				if(carrierList!=null&&carrierList.size()>0){
					CarrierInfo carrierInfo = carrierList.get(position);
					carrierName=carrierInfo.carriername;
					carrierObj=carrierInfo;
					tv_carrier.setText(carrierInfo.carriername);
					String strobj= gson1.toJson(carrierInfo);
					SPUtils.setStringPreferences(UpCarActivity.this, "rfd", "carrierName", carrierName);
					SPUtils.setStringPreferences(UpCarActivity.this, "rfd", "carrierobj", strobj);
				}
				if(selectPopWindow!=null&&selectPopWindow.isShowing()){
					selectPopWindow.dismiss();
				}
			}
		});
		// The popup drops below v_line, shifted right by half of that view's width.
		selectPopWindow.showAsDropDown(v_line,v_line.getWidth()/2,0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.id.start_to_capture:
			// A scanned code is written into the field and submitted, taking the same path as
			// typed input.
			if (data != null) {
				String result = data.getStringExtra("result");
				LogUtils.i("CAPTURE", result+ "");
				if (result!=null&&result.length()>0) {
			    et_code_up_car.setText(result);
				upLoadCar();
				}else{
					Toast.makeText(getApplicationContext(), "没有扫描到批次号！",
							Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "没有扫描到批次号！",
						Toast.LENGTH_LONG).show();	
			}
			break;
		}
	}
	private void upLoadCar() {
		// The keyboard is hidden first. The trimmed text is then kept in inputBatchCode, where
		// onSuccess checks it before clearing the field.
		SoftKeyWindowUtils.hideSoftKeyWindow(UpCarActivity.this);
		if(checkInput()){
			inputBatchCode = et_code_up_car.getText().toString().trim();
			requestLoadCar(inputBatchCode);
		}
	}
	/**
	 * Returns false and shows a toast when the field is empty or contains only whitespace.
	 */
	private boolean checkInput() {
		boolean isOk=true;
		if(TextUtils.isEmpty(et_code_up_car.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "请输入批次号!", Toast.LENGTH_LONG).show();
			isOk=false;
		}
		return isOk;
	}
	/**
	 * 提交上车信息
	 * @param batchCode 
	 */
	private void requestLoadCar(String batchCode) {
		// The dialog opens before the request is sent and is closed in both onSuccess and
		// onFailure.
		final ProgressDialog dialog=showProgressDialog();
		RecUploadCar rq=new RecUploadCar();
		RunningFishApplication application = (RunningFishApplication)getApplication();
		rq.initUser(application.user);
		rq.batchno = batchCode;
		//验证是不是第一次上车
		if(isFirst){
			rq.existbatchno="";
			rq.ishavecarrier=false;
			rq.carrierid=0;
			rq.carriername="";
			
		}else{
			//验证是否有承运商
			if(isHaveCarrier){
				rq.existbatchno=upLoadCarObj.batchno;
				rq.ishavecarrier=true;
				rq.carrierid=carrierObj==null?0:carrierObj.carrierid;
				rq.carriername=carrierObj==null?"":carrierObj.carriername;
				}else{
					rq.existbatchno="";
					rq.ishavecarrier=false;
					rq.carrierid=0;
					rq.carriername="";
				}
		}
		HttpUtils.getInstance().post("https://api.example/api/tms/loading/getloadinginfo", rq, new AjaxCallBack<Response>() {
			
			private List<CarrierInfo> carrierInfoList;
			@Override
			public void onSuccess(Response response) {
				
				// Cleared for any reply that reaches onSuccess, including a rejected code or a
				// null response.
				isFirst=false;
				Log.e("t", String.valueOf(response));
				closeDialog(dialog);
				if(response!=null){
					if(response.mobileHead != null && response.mobileHead.code != null){
						//成功的code
						if("AO_001".equals(response.mobileHead.code)){
							
							// On the success code the counter is bumped, the input is cleared, the
							// server message is shown and the success sound and vibration play,
							// all before the body is parsed.
							scanCount++;
							tv_have_scan_count.setText(scanCount+"");
							if(!TextUtils.isEmpty(inputBatchCode)){
							et_code_up_car.setText("");
							}
							Toast.makeText(getApplicationContext(), response.mobileHead.message, Toast.LENGTH_LONG).show();
							playSuccessSoundAndVibrate();
							try {
								upLoadCarObj = new ResponseUploadCar();
								// Fields are read by key from mobileBodyStr. A JSONException on
								// any of them stops parsing and setUploadData is not called, but
								// the counter has already been incremented.
								upLoadCarObj.batchno=JsonUtils.getJsonString(response.mobileBodyStr, "BatchNo");
								upLoadCarObj.ordercount=JsonUtils.getJsonInt(response.mobileBodyStr, "OrderCount");
								upLoadCarObj.packagecount=JsonUtils.getJsonInt(response.mobileBodyStr, "PackageCount");
								upLoadCarObj.destinationid=JsonUtils.getJsonInt(response.mobileBodyStr, "DestinationId");
								upLoadCarObj.destinationname=JsonUtils.getJsonString(response.mobileBodyStr, "DestinationName");
								upLoadCarObj.ishavecarrier=JsonUtils.getJsonBoolean(response.mobileBodyStr,"IsHaveCarrier");
								// This Gson maps only the CarrierInfo fields marked with @Expose.
								Gson gson = new GsonBuilder()
								.excludeFieldsWithoutExposeAnnotation()
								.create();
								String carrierInfoStr=JsonUtils.getJsonString(response.mobileBodyStr, "CarrierInfos");
								upLoadCarObj.carrierinfos = gson.fromJson(carrierInfoStr,
										new TypeToken<ArrayList<CarrierInfo>>() {
										}.getType());
								
									// Both branches pass the flag from the reply through, so
									// isHaveCarrier and the carrier section always follow the
									// latest parsed batch.
									if(upLoadCarObj.ishavecarrier){
										isHaveCarrier=true;
										setUploadData(upLoadCarObj,true);
									}else{
										isHaveCarrier=false;
										setUploadData(upLoadCarObj,false);
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							// For any other code, the server's message is shown and the failure
							// sound plays.
							Toast.makeText(getApplicationContext(), response.mobileHead.message,
									Toast.LENGTH_LONG).show();
							playFailureSoundAndVibrate();
						}
					}
				  }
			}
			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				closeDialog(dialog);
				if(throwable!=null){
					throwable.printStackTrace();
				}
				LogUtils.i(TAG, "errorNO=" + errorNo);
				// 服务器错误
				if (errorNo == 500) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}
				// 网络错误
				else if (throwable != null && (throwable.getClass() == SocketTimeoutException.class || throwable.getClass() == ConnectException.class || throwable instanceof IOException)) {
					Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
				}
				// 解析错误
				else if (throwable instanceof JsonParseException || throwable instanceof JSONException) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
			
		}, true);
	}
	/**
	 * 设置上车传过来的数据
	 * @param upLoadCar
	 * @param isHaveCarrier
	 */
	protected void setUploadData(ResponseUploadCar upLoadCar,boolean isHaveCarrier) {
		// The header always shows the most recent batch and its destination.
		if(upLoadCar.batchno!=null){
			tv_out_code.setText(upLoadCar.batchno+"");
		}
		if(upLoadCar.destinationname!=null){
			tv_station_up_car.setText(upLoadCar.destinationname);
		}
		if(uploadList!=null){
			if(uploadList.size()>=0){
				// batList is rebuilt from uploadList so both stay aligned. A batch number already
				// in the list is not appended again, and the list, destination area and commit
				// button are then refreshed.
				batList=new ArrayList<String>();
				for(int i=0;i<uploadList.size();i++){
					String batch = uploadList.get(i).batchno;
					batList.add(batch);
				}
				if(batList.contains(upLoadCar.batchno)){
					
				}else{
					uploadList.add(upLoadCar);
					batList.add(upLoadCar.batchno);
				}
			setAdapter("check");
			ll_destination_up_car.setVisibility(View.VISIBLE);
			btn_commit_up_car.setVisibility(View.VISIBLE);
			btn_commit_up_car.setEnabled(true);
		 }
				
		}else{
			uploadList=new ArrayList<ResponseUploadCar>();
			ll_destination_up_car.setVisibility(View.GONE);
			btn_commit_up_car.setVisibility(View.GONE);
			btn_commit_up_car.setEnabled(false);
		}
		// With exactly one carrier, it is selected automatically and the selector is hidden. With
		// several, the first time shows a blank name and the selector. After a pick, the saved
		// name is shown and the selector is hidden. A null or empty list leaves the row as it was.
		if(isHaveCarrier){
			carrierList = upLoadCar.carrierinfos;
			if(carrierList!=null&&carrierList.size()==1){
				ll_carrier.setVisibility(View.VISIBLE);
				this.carrierName = carrierList.get(0).carriername;
				carrierObj=carrierList.get(0);
				tv_carrier.setText(carrierList.get(0).carriername);
				iv_selected_carrier.setVisibility(View.GONE);
			}else if(carrierList!=null&&carrierList.size()>1){
				ll_carrier.setVisibility(View.VISIBLE);
				if(isFirstSelected){
					iv_selected_carrier.setVisibility(View.VISIBLE);
					tv_carrier.setText("");
				}else{
					String carrierName = SPUtils.getStringPreference(UpCarActivity.this, "rfd", "carrierName", "");
					if(carrierName!=null){
						tv_carrier.setText(carrierName);
					}
					iv_selected_carrier.setVisibility(View.GONE);
				}
			}
		}else{
			ll_carrier.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置listview数据
	 * @param type
	 */
	private void setAdapter(String type) {
		// A new adapter is built over the same uploadList each time. The receiver later calls
		// notifyDataSetChanged on whichever adapter is current.
		carAdapter=new UpCarAdapter(UpCarActivity.this, uploadList);
		lv_up_car.setAdapter(carAdapter);
	}
	private class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a delete, the position must be valid in both lists, and it defaults to 0 when
			// the extra is absent. After removal the header shows the last remaining batch and the
			// counter drops by one.
			if (intent.getAction() != null) {
				String action = intent.getAction();
				if(action.equals("com.melraren.runningfish.deletebatch")){
					Integer position = intent.getIntExtra("position", 0);
					if(position!=null&&uploadList.size()>0&&batList!=null&&batList.size()>0
							&&position>=0&&position<uploadList.size()&&position<batList.size()){
						uploadList.remove(uploadList.get(position));
						batList.remove(batList.get(position));
						carAdapter.notifyDataSetChanged();
						if(uploadList.size()==0){
							ll_destination_up_car.setVisibility(View.GONE);
						}
						if(uploadList!=null&&uploadList.size()>0&&batList.size()>0){
							tv_out_code.setText(batList.get(batList.size()-1)+"");
						}
						if(scanCount>0){
							scanCount--;
							tv_have_scan_count.setText(scanCount+"");
						}
					}
				}
				
				if (action.equals("com.melraren.runningfish.upload.success")) {
					// Both lists are cleared in place, so the adapter still holds the same list
					// object and simply shows it empty.
					if(uploadList.size()>0&&batList.size()>0){
						uploadList.clear();
						batList.clear();
						carAdapter.notifyDataSetChanged();
					}
					if(uploadList.size()==0){
						ll_destination_up_car.setVisibility(View.GONE);
					}
					// 提交后重新开始装车：不带上一车的批次和承运商，已扫描清零
					isFirst=true;
					isFirstSelected=true;
					carrierObj=null;
					ll_carrier.setVisibility(View.GONE);
					scanCount=0;
					tv_have_scan_count.setText(scanCount+"");
				}
				
			}
		}
	}
	public void isViewVisiable(){

	}
	/** 
     * 显示dialog 
     */  
   private ProgressDialog showProgressDialog() {  
		// Shown at once, and a touch outside the dialog does not dismiss it.
		ProgressDialog mypDialog = new ProgressDialog(this);
		// 设置ProgressDialog 提示信息
		mypDialog.setMessage("请稍候 ...");
		mypDialog.show();
		//点击旁边不消失
		mypDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        return mypDialog;  
   }  
   /** 
    * 关闭dialog 
    * @param mypDialog 
    */  
   private void closeDialog(ProgressDialog mypDialog) {  
       // Checking for null and for showing makes a second call on an already closed dialog do
       // nothing.
       if (mypDialog != null && mypDialog.isShowing()) {  
    	   mypDialog.dismiss();  
       }  
   }
	/**
	 * Rows show carrier names from the list passed in, which is the carrierList current when the
	 * popup opened.
	 */
	private class SelectAdapter extends BaseAdapter{

		private List<CarrierInfo> mList;

		public SelectAdapter(List<CarrierInfo> list) {
			this.mList = list;
		}
		@Override
		public int getCount() {
			return mList.size()>0?mList.size():0;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A recycled row reuses its tagged holder, so the inflate and lookup run only for new
			// rows.
			if(convertView==null){
				holder=new ViewHolder();
				convertView = LayoutInflater.from(UpCarActivity.this).inflate(R.layout.item_pop_sel, null);
				holder.tv_sel = (TextView) convertView.findViewById(R.id.tv_sel);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			holder.tv_sel.setText(mList.get(position).carriername);
			return convertView;
		}
		
		class ViewHolder{
			 TextView tv_sel;
		}
		
	}
	
    private void playSuccessSoundAndVibrate() {
        // 播放成功声音  
        if (playSound && mpSuccess != null) {
        	mpSuccess.start();
        }
        // 启动震动     
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
	}
    
    private void playFailureSoundAndVibrate() {
        // 播放失败声音     
        if (playSound && mpFailure != null) {
        	mpFailure.start();
        }
        // 启动震动     
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
	}
	
	/**
	 * The ringer mode is checked only here, once per activity instance. If prepare fails, the
	 * player is released and set to null, so the play methods skip it.
	 */
	private void initSound() {

        // 监视静音开关
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        	playSound = false;
        }

		// 播放成功的声音
		if (playSound && mpSuccess == null) {
			// 当前activity页面的音量键控制铃声音量
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			// 当前mediaPlayer使用铃声流来播放声音，和当前activity控制的声音流一致。
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			// 播放结束监听事件
			mpSuccess.setOnCompletionListener(mpListener);
			// 加载声音文件
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.success);
			try {
				mpSuccess.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once it has been handed to setDataSource, before
				// prepare is called.
				file.close();
				mpSuccess.prepare();
			} catch (IOException ioe) {
				mpSuccess.release();
				mpSuccess = null;
			}
		}
		// 播放失败的声音
		if (playSound && mpFailure == null) {
			// 当前activity页面的音量键控制铃声音量
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpFailure = new MediaPlayer();
			// 当前mediaPlayer使用铃声流来播放声音，和当前activity控制的声音流一致。
			mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
			// 播放结束监听事件
			mpFailure.setOnCompletionListener(mpListener);
			// 加载声音文件
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.failure);
			try {
				mpFailure.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mpFailure.prepare();
			} catch (IOException ioe) {
				mpFailure.release();
				mpFailure = null;
			}
		}
	}
	
	/**
	 * Shared by both players, so either one can be played again after it finishes.
	 */
	private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// 播放结束后回到开头，以便下次重新播放
			mediaPlayer.seekTo(0);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(broadcast);
		releasePlayers(mpSuccess, mpFailure);
	}
}
