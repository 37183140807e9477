/*
 * Lists SMS template strings for selection, adding a trailing "自定义" row after the last template.
 * Each row is a single TextView, which serves as the view's tag for reuse. The first six templates
 * each get one red span at fixed offsets from a shared base computed from the first template's
 * length; any later templates are shown plain.
 */
package com.melraren.runningfish.adpater;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraren.runningfish.R;

public class SmsDialogAdapter extends BaseAdapter {

	private Context context;
	 /**
	  * One string per template row; its length sets the row count, and its first element sets the
	  * span base for every colored row.
	  */
	 private String[] contents;
	
	public SmsDialogAdapter(Context context,String[] contents){
		this.context=context;
		this.contents=contents;
	}
	@Override
	public int getCount() {
		// one extra row for the custom entry
		return contents.length+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so the custom row's id equals contents.length.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv=null;
		// Because the TextView is the row's only dynamic child, it is stored directly as the tag
		// without a holder class.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sms, null);
			tv=(TextView)convertView.findViewById(R.id.tv_sms);
			convertView.setTag(tv);
		}else {
			tv=(TextView)convertView.getTag();
		}
		
		// Positions at or beyond the array length are the custom row.
		if (position<contents.length) {
			// Every row measures its span from contents[0].length() - 39, not from its own length.
			// For example, a 50-character first template gives i = 11, so row 0 colors characters
			// 23 to 33. Each template must be long enough for i plus its end offset, or setSpan
			// throws.
			int i=contents[0].length()-39;
			switch (position) {
			case 0:
				SpannableString sp=new SpannableString(contents[position]);
				sp.setSpan(new ForegroundColorSpan(Color.RED), i+12, i+23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
				break;
			case 1:
				SpannableString sp1=new SpannableString(contents[position]);
				sp1.setSpan(new ForegroundColorSpan(Color.RED), i+12, i+18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp1);;
				
				break;
			case 2:
				SpannableString sp2=new SpannableString(contents[position]);
				sp2.setSpan(new ForegroundColorSpan(Color.RED), i+12, i+18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp2);;
				
				break;
			case 3:
				SpannableString sp3=new SpannableString(contents[position]);
				sp3.setSpan(new ForegroundColorSpan(Color.RED), i+12, i+16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp3);
				break;
			case 4:
				SpannableString sp4=new SpannableString(contents[position]);
				sp4.setSpan(new ForegroundColorSpan(Color.RED), i+14, i+21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp4);
				break;
			case 5:
				SpannableString sp5=new SpannableString(contents[position]);
				sp5.setSpan(new ForegroundColorSpan(Color.RED), i+14, i+19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp5);
				break;
			// Templates at position 6 and beyond get no colored span.
			default:
				tv.setText(contents[position]);
				break;
			}
		}else {
			tv.setText("自定义");
		}
		return convertView;
	}

}
