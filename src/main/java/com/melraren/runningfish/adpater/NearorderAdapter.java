/*
 * Binds a flat list of PointInfo orders to rows showing sequence number, recipient, merchant, item
 * count, address and a distance label, with phone and SMS icons. Tapping an icon encodes the row's
 * deliverCode, and reqNum asks the server for the recipient's mobile number, which returns encoded
 * and is decoded before use. For "tel" the number appears in a reusable confirmation dialog whose
 * OK button dials it, and a call-log observer is registered for it. For "sms" an SmsDialogUtils is
 * opened with the user's distribution name.
 */
package com.melraren.runningfish.adpater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.PointInfo;
import com.melraren.runningfish.bean.RequestPhoneNum;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.contentObserver.CallLogObserver;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.utils.DES3Utils;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SmsDialogUtils;
import com.melraren.runningfish.utils.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:首页订单列表适配器
*/
public class NearorderAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * Held by reference; addNewList appends to this same list, and the rows change only after the
	 * caller notifies the adapter.
	 */
	private List<PointInfo> mlist;
	/**
	 * Created lazily and reused by every showDialogByType call, so its content view and listeners
	 * are replaced each time.
	 */
	private AlertDialog _dialog;

	
	/*
	 * 
	 * @param context
	 * 上下文
	 * @param list
	 * 放的数据
	 */
	public NearorderAdapter(Activity context, List<PointInfo> list) {
		super();
		this.mContext = context;
		this.mlist = list;
	}


	/*
	 * 
	 * @param 添加新的数据
	 */
	public void addNewList(PointInfo bean) {
		this.mlist.add(bean);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		if (mlist != null && mlist.size() > 0) {
			return mlist.size();
		} else {
			return 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows recycle through the ViewHolder in the tag; each field below is set only when
		// non-null, so a recycled row keeps the previous order's text for any null field.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_nearorder, null);
			holder.tv_order_num =	(TextView) convertView.findViewById(R.id.tv_order_num);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_merchant = (TextView) convertView.findViewById(R.id.tv_merchant);
			holder.tv_goog_num = (TextView) convertView.findViewById(R.id.tv_goog_num);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_arrive_time = (TextView) convertView.findViewById(R.id.tv_arrive_time);
			holder.iv_tel = (ImageView) convertView.findViewById(R.id.iv_tel);
			holder.iv_sms = (ImageView) convertView.findViewById(R.id.iv_sms);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if (mlist.get(position).sortnum != null) {
			// sortnum is zero-based for display, so sortnum 0 shows as 1.
			holder.tv_order_num.setText((mlist.get(position).sortnum + 1) + "");
		}
		
		if (mlist.get(position).receiveBy != null) {
			holder.tv_name.setText(mlist.get(position).receiveBy);
		}
		
		if (mlist.get(position).merchantName != null) {
			holder.tv_merchant.setText(mlist.get(position).merchantName);
		}
		
		if (mlist.get(position).goodsNum != null) {
			holder.tv_goog_num.setText(mlist.get(position).goodsNum + "件");
		}
		
		if (mlist.get(position).receiveAddress != null) {
			holder.tv_address.setText(mlist.get(position).receiveAddress);
		}
		
		// Distance is treated as metres. Values above 1000 and below 5000000 are divided by 1000
		// and shown in kilometres (2500 becomes 2.5 before formatting), 0 to 1000 stay in metres,
		// and 5000000 or more means the order cannot be located. A negative value matches no
		// branch and leaves the label as it was.
		if (mlist.get(position).distance != null) {
			Double dis = mlist.get(position).distance;

			if (dis > 1000 && dis < 5000000) {
				holder.tv_distance.setText("距您"
						+ Utils.doubleToString2(dis / 1000) + "公里");
			} else if (dis >= 0 && dis <= 1000) {
				holder.tv_distance
						.setText("距您" + Utils.doubleToString2(dis) + "米");
			} else if (dis >= 5000000) {
				holder.tv_distance.setText("此单无法定位");
			}
		}
		
		String lat = mlist.get(position).latitude;
		String lon = mlist.get(position).longitude;
		// Coordinates are compared as text, so only the exact string "0.0" for both latitude and
		// longitude selects the no-location circle.
		if (lat.equals("0.0") && lon.equals("0.0")) {
			holder.tv_order_num.setBackgroundResource(R.drawable.shape_circle_nolocation);
		}else{
			holder.tv_order_num.setBackgroundResource(R.drawable.shape_circle);
		}
		
		// Reads the row by the captured position at tap time; an exception while encoding is
		// printed and the tap does nothing more.
		holder.iv_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = mlist.get(position).merchantName;
				String deliverCode = mlist.get(position).deliverCode;
				try {
					String encryptMode = DES3Utils.encryptMode(deliverCode);
					reqNum(encryptMode,name,"tel");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.iv_sms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = mlist.get(position).merchantName;
				String deliverCode = mlist.get(position).deliverCode;
				try {
					String encryptMode = DES3Utils.encryptMode(deliverCode);
					reqNum(encryptMode,name,"sms");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder{
		TextView tv_order_num;
		TextView tv_name;
		TextView tv_merchant;
		TextView tv_goog_num;
		TextView tv_distance;
		TextView tv_address;
		TextView tv_arrive_time;
		ImageView iv_tel;
		ImageView iv_sms;
	}

	/** 
	 * @Description:
	 * 根据deliverCode查询手机号码
	 * @param enDeliverCode
	 * @param from:1-tel拨打电话 2-sms发短信
	 */
	protected void reqNum(String enDeliverCode,final String name,final String from) {
		final ProgressDialog dialog = DialogUtils.showProgressDialog(mContext);
		RequestPhoneNum rq = new RequestPhoneNum();
		RunningFishApplication app = (RunningFishApplication) mContext.getApplication();
		rq.initUser(app.user);
		rq.delivercodekey = enDeliverCode;
		// The encoded deliverCode is sent as delivercodekey together with the logged-in user's
		// fields.
		HttpUtils.getInstance().post("https://api.logistics.example/api/dms/shake/GetReceiveMoblieByDeliverCode", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				DialogUtils.closeDialog(dialog);
				if(t != null ){
					if(t.mobileHead != null && t.mobileHead.code != null){
						// Only code AK_003 is processed: mobileBodyStr is parsed as JSON and its
						// ReceiveMoblie value decoded; any other code shows the server's message.
						// Parse or decode errors are printed and nothing is shown.
						if("AK_003".equals(t.mobileHead.code)){
							try {
								JSONObject object = new JSONObject(t.mobileBodyStr);
								String receivemoblie = object.getString("ReceiveMoblie");
								Log.i("receivemoblie", receivemoblie);
								if (receivemoblie != null) {
									String telNumber = DES3Utils.decryptMode(receivemoblie);
									if (from.equals("tel")) {
										if ( telNumber!= null) {
											Log.i("telNumber", telNumber);
											// The dialog is shown first; then a CallLogObserver
											// for this number is registered on the call log URI
											// with descendants included, one per successful tel
											// lookup.
											showDialogByType("tel",telNumber,name);
											mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,  
													true,
													new CallLogObserver(mContext, new Handler(),telNumber));
										}
									}else if (from.equals("sms")) {
										if (telNumber.length() > 0 ) {
											RunningFishApplication app = (RunningFishApplication) mContext.getApplication();
											// The SmsDialogUtils constructor is called only for
											// its effect; the object is not kept.
											new SmsDialogUtils(mContext, app.user.distributionName,telNumber);
										}
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}else{
							Toast.makeText(mContext, t.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtils.closeDialog(dialog);
				if (t != null) {
					t.printStackTrace();
				}
				LogUtils.i("NearorderAdapter", "errorNO="+errorNo);
				// HTTP 500 is checked first, then I/O errors, then JSON errors.
				// SocketTimeoutException and ConnectException are both IOException subclasses, so
				// that branch covers any IOException. A failure matching none of these shows no
				// toast.
				if (errorNo == 500) {
					//服务端内部错误
					Toast.makeText(mContext, "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				} else if (t instanceof SocketTimeoutException
						|| t instanceof ConnectException
						|| t instanceof IOException) {
					Toast.makeText(mContext, "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
				} else if (t instanceof JsonParseException || t instanceof JSONException) {// json解析错误
					Toast.makeText(mContext, "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		}, true);
	}
	
	
	/**
	 * 根据类型来控制dialog显示
	 * 
	 * @param type:
	 *            tel-拨打电话提示
	 */
	public void showDialogByType(final String type,final String s,final String name) {

		View layout = View.inflate(mContext, R.layout.dialog_tel, null);
		TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
		TextView tv_tel_number = (TextView) layout.findViewById(R.id.tv_tel_number);
		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_tel_cancel);
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_tel_calling);
		// Only the "tel" type fills in the tip, button label and number; the number passes through
		// Utils.replaceInner with "****" and is prefixed by the merchant name. Other types keep
		// the layout's default text.
		if (type.equals("tel")) {
			tv_tel_tip.setText(R.string.dialog_warnning_tel_calling);
			tv_ok.setText(R.string.dialog_ok_calling);
			String replaceInner = Utils.replaceInner(s, "****");
			tv_tel_number.setText(name+"："+replaceInner);
		}
		
		// AlertDialog builds its own layout when first shown, so the custom view is set after
		// show() to replace it.
		if (_dialog != null) {
			_dialog.show();
		} else {
			_dialog = new AlertDialog.Builder(mContext).create();
			_dialog.show();
		}
		Window window = _dialog.getWindow();
		window.setContentView(layout);

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (type.equals("firstPraise")) {//第一次好评提示

				}
				if (_dialog != null) {
					_dialog.dismiss();
				}
				
			}
		});

		tv_ok.setOnClickListener(new OnClickListener() {
//			拨打电话
			@Override
			public void onClick(View v) {
				// Only the "tel" type dials, using the full number s rather than the displayed
				// text; every type then dismisses the dialog.
				if (type.equals("tel")) {
					dial(s);
				}
				if (_dialog != null) {
					_dialog.dismiss();
				}
			}

		});
		//拦截返回键事件
		_dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Returning true consumes every key event: a first back press dismisses, and
				// repeats or other keys are swallowed.
				if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
					_dialog.dismiss();
				}
				return true;
			}
		});
	}
	
	/**
	 * 拨打电话
	 */
	protected void dial(String dial) {
		// A number longer than eleven characters is cut to start at its first '1';
		// "+8612345678901" has its first '1' at index 3 and becomes "12345678901". With no '1' the
		// string is left unchanged.
		if (dial.length() > 11) {// 包含特殊字符
			for (int i = 0; i < dial.length(); i++) {
				if ('1' == dial.charAt(i)) {
					dial = dial.substring(i);
					break;
				}
			}
		}
		// The static flag is set before the call intent starts, so it is already true when the
		// call begins.
		DialWindowService.isAppCall = true;
		// ACTION_CALL places the call without the dialer asking first, which requires the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + dial));
		mContext.startActivity(intent);
	}
}
