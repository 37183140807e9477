/*
 * Shows fetch orders in two tabs, pending and already picked up, loaded from the server by
 * requestDatas. The response is parsed into fetchOrders and split by initData into a flat pending
 * list plus order-number groups with their detail lists. These are bound to the XListView and
 * ExpandableListView, and the host activity's progress bar gets the percent. Tapping a pending row
 * loads that order's info and opens FetchOrderActivity; a known result code or a pull refresh
 * clears the lists and reloads. The fragment passes itself to NoFetchOrderAdapter and implements
 * Dial, so calls pass through a confirmation dialog.
 */
package com.melraren.runningfish.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.activity.FetchOrderActivity;
import com.melraren.runningfish.activity.MyTaskActivity;
import com.melraren.runningfish.activity.ReceiveActivity;
import com.melraren.runningfish.adpater.MyExpendableAdapter;
import com.melraren.runningfish.adpater.NoFetchOrderAdapter;
import com.melraren.runningfish.bean.FetchOrder;
import com.melraren.runningfish.bean.FetchOrderDetail;
import com.melraren.runningfish.bean.FetchOrders;
import com.melraren.runningfish.bean.RequestBase;
import com.melraren.runningfish.bean.RequestGetFetchOrderInfo;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.contentObserver.CallLogObserver;
import com.melraren.runningfish.rfdinterface.ChangeProgressBar;
import com.melraren.runningfish.rfdinterface.Dial;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.TimeUtils;
import com.melraren.runningfish.utils.Utils;
import com.melraren.runningfish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchOrderFragment extends Fragment implements Dial {
private TextView  tv_no_receive;
private TextView tv_already_receive;
private ExpandableListView elv_already_receive;
private View main;
private XListView xlv_no_receive;
private TextView tv_loading;
/**
 * Last parsed server response; initData rebuilds all three lists below from it on every successful
 * load.
 */
private FetchOrders fetchOrders=null;
/**
 * Details with fetchStatus 1 or 3, shown flat in the pending tab; index 0 here is list position 1
 * because of the header row.
 */
private List<FetchOrderDetail> noFetchOrderList=null;
private List<String> groups=null;
/**
 * Detail lists keyed by the same order number that appears in groups, feeding the expandable list.
 */
private Map<String,List<FetchOrderDetail>> children=null;
private ChangeProgressBar changeProgressBar;
/**
 * Start time of the latest request, shown as the list's last refresh time on the next refresh.
 */
private Long the_last_time_no_receive;
private List<FetchOrder> fetchOrderlist=null;
/**
 * Which tab is selected; after each successful load the matching click handler is replayed to
 * restore it.
 */
private  boolean noReceiveHasClicked=true;
private  boolean alreadyReceiveHasClicked=false;
/**
 * One dialog reused for every dial confirmation; it is created on first use and then only shown
 * again.
 */
private AlertDialog _dialog;
public static final int RequestCodeToFetchOrder = 123;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

// Seeds the refresh timestamp so the header has a time before the first refresh finishes.
the_last_time_no_receive=System.currentTimeMillis();

main = inflater.inflate(R.layout.fragment_fetch_order, null);
tv_loading = (TextView) main.findViewById(R.id.tv_loading);
 xlv_no_receive=(XListView)main.findViewById(R.id.xlv_no_receive);
 xlv_no_receive.setVisibility(View.GONE);
 xlv_no_receive.setPullRefreshEnable(true);
 // Load-more is disabled, which is why onLoadMore below does nothing.
 xlv_no_receive.setPullLoadEnable(false);
 xlv_no_receive.setRefreshTime(TimeUtils.converTime(the_last_time_no_receive));
 xlv_no_receive.setXListViewListener(new XListView.IXListViewListener() {
					
					@Override
					public void onRefresh() {
						// A pull refresh goes through the same clear-and-reload path used after
						// returning from another activity.
						initShowWhenResult();
					}
					
					@Override
					public void onLoadMore() {
						
					}
				});
 xlv_no_receive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// the list has a header row, so positions are shifted by one
		FetchOrderDetail fetchOrderDetail = noFetchOrderList.get(position-1);
		// Status 3 rows are listed but not opened; only status 1 rows fetch details.
		if(fetchOrderDetail.fetchStatus!=3)
		{
		getFetchOrderInfo(fetchOrderDetail.fetchOrderNo);
		}
	}
});
 elv_already_receive=(ExpandableListView)main.findViewById(R.id.elv_already_receive);
 elv_already_receive.setVisibility(View.GONE);
 tv_no_receive=(TextView) main.findViewById(R.id.tv_no_receive);
 tv_no_receive.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		tvNoReceiveClick();

		
	}
});
 tv_already_receive=(TextView) main.findViewById(R.id.tv_already_receive);
 tv_already_receive.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		tvAlreadyReceiveClick();
	}
});
 // Throws ClassCastException unless the host activity is a MyTaskActivity, which must implement
 // ChangeProgressBar.
 changeProgressBar= (MyTaskActivity) getActivity();
 xlv_no_receive.setVisibility(View.VISIBLE);
 elv_already_receive.setVisibility(View.GONE);
 tv_no_receive.setBackgroundColor(0xffff0000);
 tv_no_receive.setTextColor(0xffffffff);
 tv_already_receive.setBackgroundColor(0xffdddddd);
 tv_already_receive.setTextColor(0xff000000);
 // Runs last because its callbacks use the views and changeProgressBar assigned above.
 requestDatas();
 return main;
}
/**
 * Selects the pending tab; if the list is null or empty, tv_loading turns into the "no pending
 * orders" hint instead of staying hidden.
 */
private void tvNoReceiveClick() {

	noReceiveHasClicked=true;
	alreadyReceiveHasClicked=false;
	
	 xlv_no_receive.setVisibility(View.VISIBLE);
	 elv_already_receive.setVisibility(View.GONE);
	 tv_no_receive.setBackgroundColor(0xffff9900);
	 tv_no_receive.setTextColor(0xffffffff);
	 tv_already_receive.setBackgroundColor(0xffdddddd);
	 tv_already_receive.setTextColor(0xff000000);
	 tv_loading.setVisibility(View.GONE);
	 if(null == noFetchOrderList || noFetchOrderList.size() <= 0){
		 tv_loading.setText("没有未揽件的受理单");
		 tv_loading.setVisibility(View.VISIBLE);
	 }
	 
}
/**
 * Mirror of tvNoReceiveClick for the picked-up tab; the empty check looks at groups, i.e. at
 * orders, not at details.
 */
private void tvAlreadyReceiveClick() {
	noReceiveHasClicked=false;
	alreadyReceiveHasClicked=true;
	 xlv_no_receive.setVisibility(View.GONE);
	 elv_already_receive.setVisibility(View.VISIBLE);
	 tv_no_receive.setBackgroundColor(0xffeeeeee);
	 tv_no_receive.setTextColor(0xff000000);
	 tv_already_receive.setBackgroundColor(0xffff9900);
	 tv_already_receive.setTextColor(0xffffffff);
	 tv_loading.setVisibility(View.GONE);
	 if(null == groups || groups.size() <= 0 ){
		 tv_loading.setText("没有已揽件的受理单");
		 tv_loading.setVisibility(View.VISIBLE);
	 }
}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	super.onActivityResult(requestCode, resultCode, data);
	// Dispatches on resultCode alone, so either code reloads the data whatever the request code
	// was.
	switch (resultCode) {
	case FetchOrderActivity.ResultCodeToFragment:
	{
		Log.e("FetchOrderFragment", String.valueOf(resultCode));
		initShowWhenResult();
		break;
	}
	case ReceiveActivity.ResultMoreOrder:
	{
		Log.e("FetchOrderFragment", String.valueOf(resultCode));
		initShowWhenResult();
		break;
	}
	default:
		break;
	}
}
/**
 * 返回后重新初始化
 */
private void initShowWhenResult() {
	// Empties the current lists in place; initData later swaps in new list instances once the
	// reply arrives.
	if(null != noFetchOrderList)
		noFetchOrderList.clear();
	if(null != groups)
		groups.clear();
	if(null != children)
		children.clear();
	if(null != xlv_no_receive){
		 // Ends any pull-refresh animation and shows the previous request's time before the
		 // timestamp is updated for this one.
		 xlv_no_receive.stopRefresh();
	     xlv_no_receive.setRefreshTime(TimeUtils.converTime(the_last_time_no_receive));
	}
	the_last_time_no_receive=System.currentTimeMillis();
	requestDatas();
}
@Override
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	
}
/**
 * Fetches one order's details; the whole response body is passed to FetchOrderActivity, which is
 * started through the host activity with RequestCodeToFetchOrder.
 */
private void getFetchOrderInfo(String fetchOrderNo) {
	final ProgressDialog dialog = DialogUtils.showProgressDialog(getActivity());
	RequestGetFetchOrderInfo request=new RequestGetFetchOrderInfo();
	RunningFishApplication application= (RunningFishApplication) getActivity().getApplication();
	request.initUser(application.user);
	request.fetchOrderNo=fetchOrderNo;
	String url ="https://api.logistics.example/api/fetchorder/fetchorder/GetFetchOrderInfo";
	HttpUtils.getInstance().post(url, request, new AjaxCallBack<Response>() {

		@Override
		public void onSuccess(Response t) {
			// 已离开页面
			if (getActivity() == null) {
				return;
			}
			// 关闭dialog
			DialogUtils.closeDialog(dialog);
			if (t != null) {
				if (t.mobileHead != null && t.mobileHead.code != null) {
					// Only BB_001 counts as success here; any other code toasts the server's
					// message.
					if ("BB_001".equals(t.mobileHead.code)) {
						try {
							// Expects a JSON body with a Datas object holding IsDelete; if parsing
							// fails, the exception is printed and nothing opens.
							JSONObject fetchOrderInfo =new JSONObject(t.mobileBodyStr);
							JSONObject data = fetchOrderInfo.getJSONObject("Datas");
							boolean isDelete=false;
							if(data.getBoolean("IsDelete")){
								isDelete=data.getBoolean("IsDelete");
							}
							// A deleted order only shows a toast instead of opening the detail
							// screen.
							if (!isDelete) {
								Intent intent=new Intent(getActivity(), FetchOrderActivity.class);
								intent.putExtra("mobileBodyStr", t.mobileBodyStr);
								getActivity().startActivityForResult(intent, RequestCodeToFetchOrder);
							}
							else{
								Toast.makeText(getActivity(), "此受理单已被取消", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// 提示错误信息
						Toast.makeText(getActivity(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					}
				}
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			if (getActivity() == null) {
				return;
			}
			DialogUtils.closeDialog(dialog);
			Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_LONG)
					.show();
		}
	}, true);
}
/**
 * Needs fetchOrders set. Each detail with status 1 or 3 goes to the pending list, and the first
 * status 2 detail moves its whole order to the picked-up groups and stops scanning that order. For
 * example, an order with statuses 1, 2, 3 adds its first detail to the pending list, and then all
 * three details appear under its group.
 */
private void initData(){
	noFetchOrderList=new ArrayList<FetchOrderDetail>();
	fetchOrderlist=new ArrayList<FetchOrder>();
	FetchOrder[] fetchOrder=fetchOrders.datas;
	groups=new ArrayList<String>();
	children=new HashMap<String,List<FetchOrderDetail>>();
	for(int i=0;i<fetchOrder.length;i++)
	{
		FetchOrder fetch=fetchOrder[i];
		FetchOrderDetail[] details=fetch.detials;
		for(int j=0;j<details.length;j++)
		{
			FetchOrderDetail detail=details[j];
			if((1==detail.fetchStatus)||(3==detail.fetchStatus))
			{
				noFetchOrderList.add(detail);
			}
			else if(2==detail.fetchStatus)
			{
				fetchOrderlist.add(fetch);
				break;
			}
			
		}
	}
    
	// If two orders share a number, groups lists it twice but children keeps only the later
	// order's details.
	if(null != fetchOrderlist && fetchOrderlist.size() > 0){
		for(int l=0;l<fetchOrderlist.size();l++)
		{
		groups.add(fetchOrderlist.get(l).fetchOrderNo+"");
		List<FetchOrderDetail> fetchOrderDetailList=new ArrayList<FetchOrderDetail>();
		FetchOrderDetail[] fetchOrderDetail = fetchOrderlist.get(l).detials;
		for(int m=0;m<fetchOrderDetail.length;m++)
		{
			FetchOrderDetail fod=fetchOrderDetail[m];
			fetchOrderDetailList.add(fod);
		}
		children.put(fetchOrderlist.get(l).fetchOrderNo, fetchOrderDetailList);
		}
	}
}


/**
 * Loads all orders for the logged-in user, shows tv_loading while waiting, and binds both adapters
 * on success.
 */
private void requestDatas() {
	
	final ProgressDialog dialog = DialogUtils.showProgressDialog(getActivity());
	RequestBase request = new RequestBase();
	RunningFishApplication application= (RunningFishApplication) getActivity().getApplication();
	request.initUser(application.user);
	String url = "https://api.logistics.example/api/fetchorder/fetchorder/getfetchorderquery";
	tv_loading.setVisibility(View.VISIBLE);
	HttpUtils.getInstance().post(url, request, new AjaxCallBack<Response>() {
		@Override
		public void onSuccess(Response t) {
			// 已离开页面
			if (getActivity() == null) {
				return;
			}
			DialogUtils.closeDialog(dialog);
			if (t != null) {
				if (t.mobileHead != null && t.mobileHead.code != null) {
					// BB_003 is the success code for this call; anything else hides both lists and
					// shows the message.
					if ("BB_003".equals(t.mobileHead.code)) {
						String detailsStr = t.mobileBodyStr.toString();
						// Only fields marked with Gson's @Expose are read from the body.
						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()  
				                .create();
						fetchOrders = gson.fromJson(detailsStr,
								new TypeToken<FetchOrders>() {
								}.getType());
						initData();
						MyExpendableAdapter myAdapter = new MyExpendableAdapter(
								getActivity(), groups, children);
						elv_already_receive.setAdapter(myAdapter);
						Double percent =fetchOrders.percent;  
						// The fraction becomes a truncated integer percent, e.g. 0.756 gives 75.
						int progress=(int) (percent*100);
						changeProgressBar.changeProgressBar("受理单", progress);
						   
						NoFetchOrderAdapter noFetchOrderAdapter = new NoFetchOrderAdapter(getActivity(),FetchOrderFragment.this, noFetchOrderList);
						xlv_no_receive.setAdapter(noFetchOrderAdapter);
						// Replaying the tab handler also hides tv_loading or sets the empty hint
						// for the selected tab.
						if(noReceiveHasClicked)
						{
							tvNoReceiveClick();
						}
						else	if(alreadyReceiveHasClicked)
						{
							tvAlreadyReceiveClick();
						}
						
					} else {
						tv_loading.setVisibility(View.VISIBLE);
						tv_loading.setText( t.mobileHead.message + "");
						 xlv_no_receive.setVisibility(View.GONE);
						 elv_already_receive.setVisibility(View.GONE);
						// 提示错误信息
						Toast.makeText(getActivity(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			DialogUtils.closeDialog(dialog);
			tv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText("请求数据失败，请检查网络");
			// On network failure the progress bar is reset to 0 and both lists are hidden.
			changeProgressBar.changeProgressBar("受理单", 0);
			 xlv_no_receive.setVisibility(View.GONE);
			 elv_already_receive.setVisibility(View.GONE);
		}
	}, true);
}
//拨打电话
@Override
public void dial(String type, String number) {
	// For "noPhone" the number argument carries text that is only shown as a toast.
	if ("noPhone".equals(type)) {
		Toast.makeText(getActivity(), number, Toast.LENGTH_LONG).show();
	} else {
		// The call-log observer is registered before the dialog, so it stays registered even if
		// the user cancels.
		getActivity().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(getActivity(), new Handler(), number));
		showDialogByType("tel", number, null);
	}
}
public void showDialogByType(String type, final String number, String name) {
	View layout = View.inflate(getActivity().getApplicationContext(),
			R.layout.dialog_tel, null);
	TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
	TextView tv_tel_number = (TextView) layout
			.findViewById(R.id.tv_tel_number);
	TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_tel_cancel);
	TextView tv_ok = (TextView) layout.findViewById(R.id.tv_tel_calling);
	// Only "tel" fills the texts; the displayed number is run through Utils.replaceInner, while
	// the confirm button dials the raw number.
	if (type.equals("tel")) {
		tv_tel_tip.setText(R.string.dialog_warnning_tel_calling);
		tv_ok.setText(R.string.dialog_ok_calling);
		String replaceNum = Utils.replaceInner(number, "****");
		if (null != name) {
			tv_tel_number.setText(name + "：" + replaceNum);
		} else {
			tv_tel_number.setText(replaceNum);
		}
	}
	if (null != _dialog) {
		_dialog.show();
	} else {
		_dialog = new AlertDialog.Builder(getActivity()).create();
		_dialog.show();
	}
	// The content view is set after show() because an AlertDialog installs its own layout when it
	// is first shown, which would replace one set earlier.
	Window window = _dialog.getWindow();
	window.setContentView(layout);
	tv_cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (type.equals("firstPraise")) {

			}
			if (null != _dialog) {
				_dialog.dismiss();
			}
		}
	});
	tv_ok.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if (type.equals("tel")) {
				dial(number);
			}
			if (null != _dialog) {
				_dialog.dismiss();
			}
		}
	});

	_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {

			// Back closes the dialog only on its first press, not on repeats, and returning true
			// consumes every key event.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				_dialog.dismiss();
			}
			return true;
		}
	});
}
/**
 * If the number is longer than 11 characters, everything before its first '1' is dropped. For
 * example, "+86" followed by an 11-digit number starting with 1 is cut at index 3, and a number
 * with no '1' stays unchanged.
 */
protected void dial(String phoneNum) {

	String phone = phoneNum;
	if (phone.length() > 11) {
		for (int i = 0; i < phone.length(); i++) {

			if ('1' == phone.charAt(i)) {

				phone = phoneNum.substring(i);
				break;
			}
		}
	}
	// The service flag is set before the call intent starts.
	DialWindowService.isAppCall = true;
	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phone));
	startActivity(intent);
}
}
