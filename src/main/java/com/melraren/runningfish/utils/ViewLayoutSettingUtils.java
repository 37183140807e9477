/*
 * Resizes views to fit the screen width by rewriting their layout params from density and
 * widthPixels read from RunningFishApplication.dm. Each method turns a dp margin into pixels as
 * margin × density + 0.5, subtracts it from the full, half or per-column share of the width, and
 * sets the height from a width:height ratio or as a fixed fraction of the width. No state is kept
 * between calls, and every method except changeImageView expects the view to already have layout
 * params.
 */
package com.melraren.runningfish.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.melraren.runningfish.RunningFishApplication;

public class ViewLayoutSettingUtils {
	/**
	 * @param margin dp为单位
	 */
	public static void changeImageView(ImageView imageView,int margin,int imageWidth,int imageHight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = (margin * scale + 0.5f);
		// 左右两侧边距
		viewWidth = RunningFishApplication.dm.widthPixels - 2*newMargin;
		viewHeight = viewWidth / imageWidth * imageHight;
		LayoutParams params = imageView.getLayoutParams();
		// Covers a view with no layout params yet, which the other methods here do not handle.
		if (params == null) {
			params = new LayoutParams((int) viewWidth, (int) viewHeight);
		}else {
			params.width = (int) viewWidth;
			params.height = (int) viewHeight;
		}
		Log.e("viewHeight", viewHeight+"");
		imageView.setLayoutParams(params);
	}
	public static void changeView(View view,int margin,int imageWidth,int imageHight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = (margin * scale + 0.5f);
		viewWidth = RunningFishApplication.dm.widthPixels - 2*newMargin;
		// viewWidth is a float, so the ratio keeps its fraction even though imageWidth and
		// imageHight are ints.
		viewHeight = viewWidth / imageWidth * imageHight;
		LayoutParams params = view.getLayoutParams();
		// Needs existing layout params; the sizes are truncated to whole pixels.
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
	public static void changeViewTwoChild(View view,int marginLeft,int marginRight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		// Both margins are converted together and taken off half the screen width to make a
		// square: at 1080 px, density 3 and margins 8 and 8, 540 − 48.5 = 491.5, stored as 491.
		float newMargin = ((marginLeft+marginRight) * scale + 0.5f);
		// 半屏宽度的正方形
		viewWidth = RunningFishApplication.dm.widthPixels/2 - newMargin;
		viewHeight = viewWidth;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
	public static void changeViewTwoChild(View view,float marginLeft,float marginRight,int imageWidth,int imageHeight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = ((marginLeft+marginRight) * scale + 0.5f);
		viewWidth = RunningFishApplication.dm.widthPixels/2 - newMargin;
		// The float cast keeps the aspect ratio fractional; in int arithmetic 400/750 would be 0.
		viewHeight = viewWidth * ((float)imageHeight/imageWidth) ;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		Log.e("viewWidth + viewHeight", viewWidth+"\n" + viewHeight);
		view.setLayoutParams(params);
	}
	public static void changeViewTwoChild2(View view,int marginLeft,int marginRight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = ((marginLeft+marginRight) * scale + 0.5f);
		viewWidth = RunningFishApplication.dm.widthPixels/2 - newMargin;
		// Height is half the width, giving a 2:1 tile.
		viewHeight = viewWidth/2;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
	public static void changeNewsView(View view,float margin,int imageWidth,int imageHight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = (margin * scale + 0.5f);
		// margin is the total dp taken off half the screen width, and the height follows the image
		// ratio.
		viewWidth = RunningFishApplication.dm.widthPixels/2 - newMargin;
		viewHeight = viewWidth / imageWidth * imageHight;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
	public static void changeCountryGrideView(View view,float totalmargin,int width,int hight){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = (totalmargin * scale + 0.5f);
		// 三列网格
		viewWidth = (RunningFishApplication.dm.widthPixels - newMargin)/3;
		viewHeight = viewWidth / width * hight;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
	public static void changeSignGetGrideView(View view,float totalMargin,int columns){
		float viewWidth=0;
		float viewHeight=0;
		float scale = RunningFishApplication.dm.density;
		float newMargin = (totalMargin * scale + 0.5f);
		// Same split over columns, which must be positive, with square cells.
		viewWidth = (RunningFishApplication.dm.widthPixels - newMargin)/columns;
		viewHeight = viewWidth;
		LayoutParams params = view.getLayoutParams();
		params.width = (int) viewWidth;
		params.height = (int) viewHeight;
		view.setLayoutParams(params);
	}
}
