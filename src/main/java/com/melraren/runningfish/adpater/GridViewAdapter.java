/*
 * Shows thumbnails for a list of local image paths, followed by one extra tile for adding a photo,
 * and hands each user action to the TakePhoto callback. getCount adds one to the path count:
 * positions below paths.size() are photos, and the last position shows the drawable given as id.
 * Tapping a photo calls showPhoto, a long press calls deletePhoto, and tapping the last tile calls
 * takePhoto.
 */
package com.melraren.runningfish.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.rfdinterface.TakePhoto;
import com.melraren.runningfish.utils.ViewLayoutSettingUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GridViewAdapter extends BaseAdapter {

	List<String> paths;
	Context context;
	int id;
	TakePhoto takePhoto;

	public GridViewAdapter(Context context,TakePhoto takePhoto, List<String> paths,int id) {
		super();
		this.paths = paths;
		this.context = context;
		this.id=id;
		this.takePhoto=takePhoto;
	}

	@Override
	public int getCount() {
		return paths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new item view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_gridview, null);

		ImageView itemImage = (ImageView) view.findViewById(R.id.ItemImage);
		TextView tv_position = (TextView) view.findViewById(R.id.tv_position);
		// Only the trailing add tile hides its number; with 3 paths the count is 4, positions 0 to
		// 2 show "1" to "3", and position 3 shows none.
		if(position==getCount()-1){
			tv_position.setVisibility(View.GONE);
		}else{
			tv_position.setVisibility(View.VISIBLE);
		}
		tv_position.setText(position+1+"");
		ViewLayoutSettingUtils.changeSignGetGrideView(itemImage, 40, 5);
		if (position < paths.size()) {

			// The path is loaded as a file URI, with 60 and 60 passed as the display size.
			FinalBitmap.create(context).display(itemImage,
					"file://" + paths.get(position), 60, 60);

			itemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					takePhoto.showPhoto(position);

				}
			});
			itemImage.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					takePhoto.deletePhoto(position);
					// Returning true consumes the long press, so a plain click does not also fire.
					return true;
				}
			});
		} else {

			itemImage.setBackground(context.getResources().getDrawable(id));
			itemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					takePhoto.takePhoto();

				}
			});
		}

		return view;
	}

}
