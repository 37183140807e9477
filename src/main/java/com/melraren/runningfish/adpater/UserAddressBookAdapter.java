/*
 * Shows address book entries, one row per entry with name, province, city, area and street
 * address. The constructor keeps the list by reference, and each getView call reads from it.
 */
package com.melraren.runningfish.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.UserAddressBook;

import java.util.List;

public class UserAddressBookAdapter extends BaseAdapter {

	private Context context;
	private List<UserAddressBook> mlist;
	public UserAddressBookAdapter(Context context, List<UserAddressBook> data) {
		super();
		this.context = context;
		this.mlist = data;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mlist !=  null && mlist.size() >0 ? mlist.size() : 0;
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
		ViewHolder viewHolder = null;
		// Row views are looked up once per inflated row and cached in a holder in the view's tag;
		// recycled rows read the holder back instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_address_book, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_sender_name);
			viewHolder.province = (TextView) convertView.findViewById(R.id.tv_sender_province);
			viewHolder.city = (TextView) convertView.findViewById(R.id.tv_sender_city);
			viewHolder.area = (TextView)convertView.findViewById(R.id.tv_sender_area);
			viewHolder.address = (TextView)convertView.findViewById(R.id.tv_sender_address);
		
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		UserAddressBook item = mlist.get(position);
		
		// Each field goes straight into its view with no null check.
		viewHolder.name.setText(item.manName);
		viewHolder.province.setText(item.province);
		viewHolder.city.setText(item.city);
		viewHolder.area.setText(item.area);
		viewHolder.address.setText(item.address);
		
		return convertView;
	}

	private class ViewHolder {
		
		TextView name;
		TextView province;
		TextView city;
		TextView area;
		TextView address;
		
		
	}
}
