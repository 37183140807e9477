/*
 * Shows OrderLog entries as a two-column table of operation time and result, with a red header row
 * at position 0. getCount adds one for that header, and the data rows are shifted down by one.
 * Item views are reused through a ViewHolder kept in the view tag.
 */
package com.melraren.runningfish.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.OrderLog;

import java.util.List;

public class LogsAdapter extends BaseAdapter {

	private Context contexts;
	private List<OrderLog> logs;

	public LogsAdapter(Context contexts, List<OrderLog> logs) {
		super();
		this.contexts = contexts;
		this.logs = logs;
	}

	@Override
	public int getCount() {

		return logs.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view may previously have been either the header or a data row, so both
		// branches below set text, background, gravity and padding every time.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(contexts).inflate(
					R.layout.item_logs_list, null);
			holder.tv_log_tiem = (TextView) convertView
					.findViewById(R.id.tv_log_time);
			holder.tv_log_message = (TextView) convertView
					.findViewById(R.id.tv_log_message);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.tv_log_tiem.setText("操作时间");
			holder.tv_log_tiem.setBackgroundColor(Color.RED);
			holder.tv_log_tiem.setGravity(Gravity.CENTER);
			// The 8 is in pixels, above and below the text.
			holder.tv_log_tiem.setPadding(0, 8, 0, 8);
			holder.tv_log_message.setText("结果");
			holder.tv_log_message.setBackgroundColor(Color.RED);
			holder.tv_log_message.setGravity(Gravity.CENTER);
			holder.tv_log_message.setPadding(0, 8, 0, 8);
			
		} else {
			// Position 1 maps to logs.get(0), so the last position, logs.size(), maps to the last
			// log.
			OrderLog log = logs.get(position - 1);

			// Appending "" turns a null value into the text "null".
			holder.tv_log_tiem.setText(log.operationTime + "");
			holder.tv_log_tiem.setBackgroundColor(Color.WHITE);
			holder.tv_log_tiem.setGravity(Gravity.LEFT);
			holder.tv_log_tiem.setPadding(0, 0, 0, 0);
			holder.tv_log_message.setText(log.result + "");
			holder.tv_log_message.setBackgroundColor(Color.WHITE);
			holder.tv_log_message.setGravity(Gravity.LEFT);
			holder.tv_log_message.setPadding(0, 0, 0, 0);

		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_log_tiem;
		TextView tv_log_message;
	}

}
