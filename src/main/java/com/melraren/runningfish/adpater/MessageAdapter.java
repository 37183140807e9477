package com.melraren.runningfish.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.ResponseMsg;

import java.util.List;

/**
 * 我的消息列表适配器：标题、时间、内容，未读消息显示提示
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<ResponseMsg> msgList;

	public MessageAdapter(Context context, List<ResponseMsg> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_message, parent, false);
			holder = new ViewHolder();
			holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResponseMsg msg = msgList.get(position);
		holder.tv_msg_title.setText(msg.Title);
		holder.tv_msg_time.setText(msg.createTime);
		holder.tv_msg_content.setText(msg.Message);
		// 未读消息显示提示
		holder.tv_tips.setVisibility(msg.HasRead ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_msg_title;
		TextView tv_msg_time;
		TextView tv_msg_content;
		TextView tv_tips;
	}
}
