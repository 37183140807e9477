/*
 * Drives a two-level expandable list of already-fetched orders. Each group is a string key from
 * groups, and its rows are the FetchOrderDetail list stored under that same key in children. Group
 * and child views are inflated once, cached in holders, and re-bound on every call, including
 * their click handlers. Every action ends in the hosting FragmentActivity starting ReceiveActivity
 * with request code 123. It either passes sender fields directly in a Bundle under "add", or first
 * lets getExpressOrderInfo fetch server data and passes that as "mobileBodyStr".
 */
package com.melraren.runningfish.adpater;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.activity.ReceiveActivity;
import com.melraren.runningfish.bean.FetchOrderDetail;
import com.melraren.runningfish.bean.RequestGetExpressOrderInfo;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/** 
 * @Description:已领取订单适配器
*/
public class MyExpendableAdapter extends BaseExpandableListAdapter {

	/**
	 * Group keys in display order; each key is shown as the header text and is also the lookup key
	 * into children, so every key needs a non-null entry there or the count and view methods throw
	 * NullPointerException.
	 */
	private List<String> groups = null;
	// 存放二级条目内容的集合
	private Map<String, List<FetchOrderDetail>> children = null;
	// 上下文
	private FragmentActivity context;
	
	/*
	 * 
	 * @param context
	 * 上下文
	 * @param 父条目信息
	 * @param 子条目信息
	 */
	public MyExpendableAdapter(FragmentActivity cont, List<String> grs,
			Map<String, List<FetchOrderDetail>> chs) {
		// The caller's list and map are stored as given, so later changes to them appear once the
		// list is redrawn.
		context = cont;
		groups = grs;
		children = chs;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the position to its group key first, then indexes that key's list;
		// getChildrenCount and getChildView use the same two-step lookup.
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 复用convertView，避免每个子条目都重新创建布局
		ChildrenViewHolder childViewHolder;
		// A null convertView means no recycled row exists, so a new one is inflated and its views
		// cached in the tag; otherwise the holder is read back without any findViewById calls.
		if (convertView == null) {
			childViewHolder = new ChildrenViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.child_already_fetch_order, null);
			childViewHolder.tv_waybillno = (TextView) convertView
					.findViewById(R.id.tv_waybillno);
			childViewHolder.tv_CreateTime = (TextView) convertView
					.findViewById(R.id.tv_CreateTime);
			childViewHolder.tv_AssignDeliverTime = (TextView) convertView
					.findViewById(R.id.tv_AssignDeliverTime);
			childViewHolder.tv_RequireFetchTime = (TextView) convertView
					.findViewById(R.id.tv_RequireFetchTime);
			childViewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			childViewHolder.tv_change = (TextView) convertView
					.findViewById(R.id.tv_change);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildrenViewHolder) convertView.getTag();
		}
		List<FetchOrderDetail> details = children
				.get(groups.get(groupPosition));
		final FetchOrderDetail detail = details.get(childPosition);
		// Concatenating with "" turns a null value into the text "null" instead of throwing; the
		// time fields below behave the same way.
		childViewHolder.tv_waybillno.setText("" + detail.waybillNo);
		childViewHolder.tv_CreateTime.setText(detail.createTime + "");
		childViewHolder.tv_AssignDeliverTime
				.setText(detail.assignDeliverTime + "");
		// A null or empty fetch time falls back to the fixed default label, so a recycled row
		// never keeps an earlier order's time.
		if (detail.requireFetchTime != null
				&& detail.requireFetchTime.length() > 0) {
			childViewHolder.tv_RequireFetchTime
					.setText(detail.requireFetchTime + "");
		} else {
			childViewHolder.tv_RequireFetchTime//默认两小时内
					.setText("默认两小时内");
		}
		childViewHolder.tv_address.setText((detail.sendAreaName + detail.sendAddress)+"");
		childViewHolder.tv_address.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));      // 设为粗体
		childViewHolder.tv_address.getPaint().setFakeBoldText(true);    // 模拟显示粗体

		// isComplement picks the link: true gives an underlined blue 修改, false an underlined red
		// 录单, and both listeners load the order info for this waybill. A new listener is set on
		// every bind, so a recycled row always acts on its current detail.
		if (detail.isComplement) {
			childViewHolder.tv_change.setText(Html.fromHtml("<u>修改</u>"));
			childViewHolder.tv_change.setTextColor(Color.BLUE);
			childViewHolder.tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A waybill number of zero or less makes the tap do nothing.
					if (detail.waybillNo > 0) {
						getExpressOrderInfo(detail.waybillNo);
					}
				}
			});
		}else {
			childViewHolder.tv_change.setText(Html.fromHtml("<u>录单</u>"));
			childViewHolder.tv_change.setTextColor(Color.RED);
			childViewHolder.tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detail.waybillNo > 0) {
						getExpressOrderInfo(detail.waybillNo);
					}
				}
			});
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.parent_already_fetch_order, null);
			parentViewHolder.tv_fetch_order_num = (TextView) convertView
					.findViewById(R.id.tv_fetch_order_num);
			parentViewHolder.tv_receive_order = (TextView) convertView
					.findViewById(R.id.tv_receive_order);

			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}

		parentViewHolder.tv_fetch_order_num.setText(groups.get(groupPosition)+"");

		
		
		//只有子项只有一项，并且不是补录，才会显示录单文字，其它则显示添加
		if (children.get(groups.get(groupPosition)).size() == 1) {
			// With exactly one child, a non-complement child gets a red link that loads that
			// child's order info, while a complement child gets the same blue add link used for
			// larger groups.
			if (!children.get(groups.get(groupPosition)).get(0).isComplement) {
				parentViewHolder.tv_receive_order.setText(Html.fromHtml("<u>录单</u>"));
				parentViewHolder.tv_receive_order
				.setTextColor(Color.RED);
				parentViewHolder.tv_receive_order
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The child is looked up again when tapped rather than captured, so the
						// click uses whatever list is stored under the key at that moment.
						if (children.get(groups.get(groupPosition)).get(0).waybillNo>0) {
							getExpressOrderInfo(children.get(groups.get(groupPosition)).get(0).waybillNo);
						}
					}
				});
			}else{
				parentViewHolder.tv_receive_order.setText(Html.fromHtml("<u>添加</u>"));
				parentViewHolder.tv_receive_order
				.setTextColor(Color.BLUE);
				parentViewHolder.tv_receive_order
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens ReceiveActivity directly, with no server call, passing the
								// first child's sender details in a Bundle under "add"; the result
								// returns to the host activity with request code 123.
								Intent intent = new Intent(
										context,
										ReceiveActivity.class);
								Bundle bundle = new Bundle();
								FetchOrderDetail detail = children
										.get(groups.get(groupPosition)).get(0);
								// Here the fetch order number comes from the child's fetchOrderNo,
								// while the multi-child branch below uses the group key instead.
								bundle.putString("FetchOrderNo", detail.fetchOrderNo);
								bundle.putString("MobilePhone", detail.mobilePhone);
								bundle.putString("SendProvinceName", detail.sendProvinceName);
								bundle.putString("SendCityName", detail.sendCityName);
								bundle.putString("SendAreaName", detail.sendAreaName);
								bundle.putString("SendAddress", detail.sendAddress);
								bundle.putString("SendBy", detail.sendBy);
								intent.putExtra("add", bundle);
								context.startActivityForResult(intent,123);
							}
						});
			}
		}else{
			parentViewHolder.tv_receive_order.setText(Html.fromHtml("<u>添加</u>"));
			parentViewHolder.tv_receive_order
			.setTextColor(Color.BLUE);
			parentViewHolder.tv_receive_order
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									context,
									ReceiveActivity.class);
							Bundle bundle = new Bundle();
							FetchOrderDetail detail = children
									.get(groups.get(groupPosition)).get(0);
							// The group key itself becomes FetchOrderNo; contact and address
							// fields still come from the group's first child.
							bundle.putString("FetchOrderNo", groups.get(groupPosition));
							bundle.putString("MobilePhone", detail.mobilePhone);
							bundle.putString("SendProvinceName", detail.sendProvinceName);
							bundle.putString("SendCityName", detail.sendCityName);
							bundle.putString("SendAreaName", detail.sendAreaName);
							bundle.putString("SendAddress", detail.sendAddress);
							bundle.putString("SendBy", detail.sendBy);
							intent.putExtra("add", bundle);
							context.startActivityForResult(intent,123);
						}
					});
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 父组的Holder,用来存放一级条目的元素
	private class ParentViewHolder {
		private TextView tv_fetch_order_num;// 取件单号
		private TextView tv_receive_order;// 接单按钮
	}

	// 子组的Holder,用来存放二级条目的元素
	private class ChildrenViewHolder {
		private TextView tv_waybillno; // 面单号
		private TextView tv_CreateTime; // 订单创建时间
		private TextView tv_AssignDeliverTime; // 分配时间
		private TextView tv_RequireFetchTime; // 要求取件时间
		private TextView tv_address; // 取件地址
		private TextView tv_change; // 修改/录单
	}
	
	/** 
	 * @Description:
	 *根据运单号获取录单信息
	 * @param WaybillNo
	 */
	private void getExpressOrderInfo(Long WaybillNo){
		// The progress dialog is shown before the request and closed first in both callbacks, so
		// it does not outlive the request.
		final ProgressDialog dialog = DialogUtils.showProgressDialog(context);
		RequestGetExpressOrderInfo rq = new RequestGetExpressOrderInfo();
		// The request carries the logged-in user from the application object, the waybill number,
		// and the user's department name as the station name.
		RunningFishApplication app = (RunningFishApplication) context.getApplication();
		rq.initUser(app.user);
		rq.waybillNo = WaybillNo;
		rq.stationName = app.user.deptName;
		HttpUtils.getInstance().post("https://api.logistics.example/api/ExpressOrder/ExpressEntering/GetExpressOrderInfo", rq, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				DialogUtils.closeDialog(dialog);
				if(t != null ){
					if(t.mobileHead != null && t.mobileHead.code != null){
						// Only the head code AU_004 with a non-empty body opens ReceiveActivity,
						// handing over the raw body string; any other code shows the server's
						// message as a toast. A null response, head or code shows nothing once the
						// dialog closes.
						if("AU_004".equals(t.mobileHead.code)){
							if (!TextUtils.isEmpty(t.mobileBodyStr)) {
								Intent intent = new Intent(
										context,
										ReceiveActivity.class);
								intent.putExtra("mobileBodyStr",t.mobileBodyStr);
								context.startActivityForResult(intent, 123);
							}
						}else{
							Toast.makeText(context, t.mobileHead.message, Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtils.closeDialog(dialog);
				// Every transport failure gets the same network toast, whatever errorNo is.
				Toast.makeText(context, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		}
		, true);
	}

}
