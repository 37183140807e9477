package com.melraren.runningfish.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.rfdinterface.AutoCompleteTextViewSelected;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家名称自动补全适配器，按输入内容过滤商家名称，选中后回调商家名称和ID
 */
public class SearchAdapter<T extends Merchant> extends BaseAdapter implements Filterable {

	private Context context;
	private int layout;
	// 行布局中显示名称的TextView的id，-1表示整行就是TextView
	private int textViewId;
	private List<T> allList;
	private List<T> showList;
	private AutoCompleteTextViewSelected selected;
	private Filter filter;

	public SearchAdapter(Context context, int layout, List<T> list, int textViewId) {
		this.context = context;
		this.layout = layout;
		this.allList = list;
		this.showList = list;
		this.textViewId = textViewId;
	}

	public void setSelected(AutoCompleteTextViewSelected selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	@Override
	public Object getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		final T item = showList.get(position);
		TextView tv = (TextView) (textViewId == -1 ? convertView : convertView.findViewById(textViewId));
		tv.setText(item.getMerchantName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中商家，回调给当前界面
				if (selected != null) {
					selected.autoCompleteTextViewSelected(item.getMerchantName(), (int) item.getMerchantId());
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (T m : allList) {
						if (m.getMerchantName() != null && m.getMerchantName().contains(key)) {
							result.add(m);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					showList = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((Merchant) resultValue).getMerchantName();
				}
			};
		}
		return filter;
	}
}
