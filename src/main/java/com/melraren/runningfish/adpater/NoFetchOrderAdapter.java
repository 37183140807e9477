/*
 * Shows pickup orders that have not yet been collected as list rows, reusing each inflated row
 * through a ViewHolder kept in the row's tag. Each row shows the order number, the times and the
 * address in bold, and a phone icon. An order whose fetchStatus is 3 gets a grey background and an
 * inert icon. Any other order gets a white background and a click handler that decrypts the stored
 * mobile number, falls back to the landline, and passes the result to the Dial callback with a tag
 * saying which one it used.
 */
package com.melraren.runningfish.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.FetchOrderDetail;
import com.melraren.runningfish.rfdinterface.Dial;
import com.melraren.runningfish.utils.DES3Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 未取件列表适配器
 */
public class NoFetchOrderAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount follows the list's current size at each layout pass.
     */
    private List<FetchOrderDetail> noFetchOrderList = null;
    private Context contexts;
    /**
     * Receives a tag ("mobilePhone", "telePhone" or "noPhone") plus either a decrypted number or a
     * message to show.
     */
    private Dial dial;

    public NoFetchOrderAdapter(Context contexts, Dial dial,
                               List<FetchOrderDetail> noFetchOrderList) {
        this.noFetchOrderList = noFetchOrderList;
        this.contexts = contexts;
        this.dial = dial;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is never asked for a row
        // in those cases.
        if (noFetchOrderList != null && noFetchOrderList.size() > 0) {
            return noFetchOrderList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows inflate the layout and look up children; a recycled row gets its cached
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contexts).inflate(R.layout.item_no_fetch_order, null);
            holder.tv_FetchOrderNo = (TextView) convertView.findViewById(R.id.tv_FetchOrderNo);
            holder.tv_CreateTime = (TextView) convertView.findViewById(R.id.tv_CreateTime);
            holder.tv_AssignDeliverTime = (TextView) convertView.findViewById(R.id.tv_AssignDeliverTime);
            holder.tv_RequireFetchTime = (TextView) convertView.findViewById(R.id.tv_RequireFetchTime);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.iv_take_phone = (ImageView) convertView.findViewById(R.id.iv_take_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		/*
         * 1.赋值数据
		 */
        final FetchOrderDetail detail = noFetchOrderList.get(position);
        // Concatenating with "" turns each field into text, so a null field shows as the word
        // null.
        holder.tv_FetchOrderNo.setText(detail.fetchOrderNo + "");
        holder.tv_CreateTime.setText(detail.createTime + "");
        holder.tv_AssignDeliverTime.setText(detail.assignDeliverTime + "");
        // A null or empty required time is replaced with fixed text rather than left blank.
        if (detail.requireFetchTime != null && detail.requireFetchTime.length() > 0) {
            holder.tv_RequireFetchTime.setText(detail.requireFetchTime + "");
        } else {
            holder.tv_RequireFetchTime.setText("默认两小时内");
        }
        holder.tv_address.setText(detail.sendAreaName + detail.sendAddress);
        holder.tv_address.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.tv_address.getPaint().setFakeBoldText(true);
        // Both branches set the background, the icon image and the click listener, because a
        // recycled row may still carry the other state.
        if (detail.fetchStatus == 3) {
            holder.iv_take_phone.setImageResource(R.drawable.already_cancle);
            holder.iv_take_phone.setOnClickListener(null);
            convertView.setBackgroundColor(0xffeeeeee);
        } else {
            convertView.setBackgroundColor(0xffffffff);
            holder.iv_take_phone.setVisibility(View.VISIBLE);
            holder.iv_take_phone.setImageResource(R.drawable.sel_call);
            holder.iv_take_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mobile number is tried first; an empty result falls through to the
                    // landline, and if both are empty Dial gets "noPhone" with a message instead
                    // of a number.
                    try {
                        String mobilePhone = DES3Utils.decryptMode(detail.mobilePhone + "");
                        if (mobilePhone.length() > 0) {
                            dial.dial("mobilePhone", mobilePhone);
                        } else {
                            String telePhone = DES3Utils.decryptMode(detail.telePhone + "");
                            if (telePhone.length() > 0) {
                                dial.dial("telePhone", telePhone);
                            } else {
                                dial.dial("noPhone", "没有电话号码");
                            }
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches one row's child views so that findViewById runs once per inflated row and not on
     * every bind.
     */
    private class ViewHolder {
        private TextView tv_FetchOrderNo;    //上门自提订单号
        private TextView tv_CreateTime;    //创建时间
        private TextView tv_AssignDeliverTime;    //分配给快递员的时间
        private TextView tv_RequireFetchTime;    //客户要求取件时间
        private TextView tv_address;    //地址
        private ImageView iv_take_phone;    //取件时候的电话
    }
}
