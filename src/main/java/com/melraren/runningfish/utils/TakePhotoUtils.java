/*
 * Launches the camera with a target file under a fixed folder on external storage and returns that
 * file's path. A caller can later check the path with `isFileExist`, decode it at reduced size
 * with `getBitmap`, or re-encode a bitmap to JPEG with `SaveBitmap`. File names either come from
 * the caller or are built from the current time plus a random number.
 */
package com.melraren.runningfish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class TakePhotoUtils {

	/**
	 * Computed once when the class loads; it ends with a slash, so file names are appended
	 * directly.
	 */
	public static final String _picpath = Environment
			.getExternalStorageDirectory() + "/runningfish/photo/";

	/**
	 * The path is returned because the camera writes to the given file and the result intent need
	 * not carry it; the caller must keep it to find the photo.
	 */
	public static String takePhoto(Activity context, int code) {
		String fileName = getFileName();
		File file = new File(_picpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1=new File(_picpath+fileName);
		Intent myintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		myintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
		myintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(myintent, code);
		return _picpath + fileName;
	}
	
	/**
	 * Same as above with a caller-chosen name plus ".jpg"; reusing a name overwrites the earlier
	 * photo.
	 */
	public static String takePhoto (Activity context , int requestCode , String photoName){
		File file = new File(_picpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1=new File(_picpath+photoName+".jpg");
		Intent myintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		myintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
		myintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivityForResult(myintent, requestCode);
		return _picpath + photoName + ".jpg";
	}

	public static String getFileName(){
		// The pattern keeps the date, then seconds and milliseconds, but no hours or minutes. With
		// seconds 07, milliseconds 123 and a random 5, the name ends in "071235.jpg".
		// `nextInt(99)` gives 0 to 98.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddssSSS");
		String date = dateFormat.format(new Date());
		return date + new Random().nextInt(99) + ".jpg";
	}

	public static boolean isFileExist(String path){
		File file = new File(path);
		return file.exists();
	}
	
	public static Bitmap getBitmap(String path,int inSampleSize){
		//创建一个BitmapFactory.Options类实例opts来接收BitmapFactory实例化回来的Bitmap图片
		BitmapFactory.Options ops = new BitmapFactory.Options();
		//true表示只解码图片的边缘而不装载图片的具体内容，如此避免了因为图片过大而出现“ OUT OF MEMORY”内存溢出
		ops.inJustDecodeBounds = true;
		//BitmapFactory.decodeFile：根据文件名所对应的对象解码获得其Bitmap位图
		BitmapFactory.decodeFile(path, ops);
		// The sample size comes from the caller; 4 gives a quarter of the width and height, which
		// is 1/16 of the pixels.
		ops.inSampleSize = inSampleSize;
		//设置为false表明要加载位图
		ops.inJustDecodeBounds = false;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, ops); 
	}
	
	
	public static String SaveBitmap(Context context,Bitmap bmp,String path) {   
			// The source is drawn onto a new ARGB_8888 bitmap of the same size, and that copy is
			// what gets compressed.
			Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
						
			Canvas canvas = new Canvas(bitmap);//bitmap arg is used for initializing the Canvas
			canvas.drawBitmap(bmp, 0, 0, null);//draw the originalBitmap, start point(0.0)
		
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			// This creates "Runningfish/photo" on external storage, but the file is written to the
			// `path` argument, whatever folder that names.
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Runningfish/photo"); 
	        if (!file.exists()) { 
	            file.mkdirs(); 
	        } 
		    try {
		    	FileOutputStream fileOutputStream = new FileOutputStream(path);	    		    
		        // JPEG quality 50. On a write error the error is printed and "" is returned.
		        bitmap.compress(CompressFormat.JPEG, 50, fileOutputStream);	        
	        	fileOutputStream.close();
	    		System.out.println( "saveBmp is here" + path); 
		    }catch (Exception e) {		    	
		    	e.printStackTrace();
		    	return "";
		    }  		
			return path;
		}   
}
