/*
 * Lets the user photograph a delivered item for the waybill code passed in as "deliverCode", then
 * queue the photo for upload. Tapping the image opens the camera with a MediaStore output URI held
 * in photoUri. onActivityResult then turns the returned URI into a file path and decodes a smaller
 * bitmap. It shows that bitmap, saves a copy with the launcher icon drawn on it as a JPEG under
 * Runningfish/photo, records that path in path, and deletes the camera's own file. commit runs
 * only once path is non-empty; it saves an UploadModle to the local database and hands it to
 * PhotoUpLoadService. The location client is set up in onCreate but started only after a photo has
 * been processed.
 */
package com.melraren.runningfish.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.UploadImage;
import com.melraren.runningfish.bean.UploadModle;
import com.melraren.runningfish.db.DBHelper;
import com.melraren.runningfish.service.PhotoUpLoadService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 拍照上传
 */
public class PhotoUpLoadActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_take_photo;
	private Button btn_commit;
	private Spinner sp_post_style;
	private Spinner sp_sign_people;
	private String deliverCode;
	private ArrayAdapter<String> style_adapter;
	private ArrayAdapter<String> people_adapter;
	/**
	 * Request code for the camera launch. onActivityResult never compares against it, so any
	 * result that returns to this screen goes through the photo handling.
	 */
	private final int reqCode = 1;
	/**
	 * URI of the photo being handled in onActivityResult. It is set back to null once a file path
	 * resolves, so a URI that failed to resolve stays here for the next result.
	 */
	private Uri imageUri;
	/**
	 * MediaStore row created in callCamera before the camera opens. It is the fallback when the
	 * result Intent has no data URI, which camera apps may omit when EXTRA_OUTPUT is given.
	 */
	private Uri photoUri;
	/**
	 * Path of the saved JPEG with the icon drawn on it. The empty string means no photo yet, and
	 * that is exactly what commit checks.
	 */
	private String path = "";
	// 拍照后定位得到的经纬度
	private String latitude = "", longitude = "";
	private static final String[] style = { "现金", "POS机", "支付宝", "月结", "微信" };
	private static final String[] people = { "本人", "家人", "朋友", "同学", "同事", "其它" };

	// 定位客户端对象
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Device_Sensors;
	private String tempcoor = "bd09ll";// 坐标类型
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload);
		initTitle("妥投");
		deliverCode = getIntent().getStringExtra("deliverCode");
		findView();
		setSpinner();
		setListener();
		// bLocation only registers the listener and sets options. The client is not started here,
		// so no fix arrives until a photo has been processed.
		bLocation();
	}

	private void findView() {
		btn_commit = (Button) findViewById(R.id.btn_commit);
		iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
		sp_post_style = (Spinner) findViewById(R.id.sp_post_style);
		sp_sign_people = (Spinner) findViewById(R.id.sp_sign_people);
	}

	private void setSpinner() {
		style_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, style);
		style_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_post_style.setAdapter(style_adapter);

		people_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, people);
		people_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_sign_people.setAdapter(people_adapter);
	}

	private void setListener() {
		btn_commit.setOnClickListener(this);
		iv_take_photo.setOnClickListener(this);
		sp_sign_people.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		sp_post_style.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	private void bLocation() {
		// Client options: 1000 ms between requests, with address lookup. onReceiveLocation stops
		// the client on the first non-null fix, so each start shows one result.
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回值的坐标类型。
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_take_photo:
			callCamera();// 调用系统相机拍照
			break;
		case R.id.btn_commit:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// An empty path means onActivityResult has not yet saved a photo, so the user gets a toast
		// and the screen stays open.
		if (!path.equals("")) {// 现在只有照片有数据，其他还没有开始做
			UploadModle um = new UploadModle();
			um.setPhoto_type("妥投拍照上传");
			um.setWaybillNumber(deliverCode);
			UploadImage image = new UploadImage();
			image.setKey(deliverCode);
			image.setLocal_path(path);
			um.setLocal_path(new ArrayList<UploadImage>());
			um.getLocal_path().add(image);
			um.setLatitude(latitude);
			um.setLongitude(longitude);
			if (um != null) {
				// 将数据保存到本地表
				DBHelper.getInstance(PhotoUpLoadActivity.this).saveUploadInfo(
						um);
				Log.e("插入数据到表", deliverCode);
				// 将bean传递给更新service
				Intent i = new Intent(PhotoUpLoadActivity.this,
						PhotoUpLoadService.class);
				// The whole bean travels as an Intent extra, so UploadModle has to be Parcelable
				// or Serializable for this putExtra overload to compile.
				i.putExtra("uploadModle", um);
				startService(i);
			}
			// The screen closes right after queueing, so the upload itself runs only in the
			// service.
			this.finish();
		} else {
			Toast.makeText(getApplicationContext(), "您忘了拍照呦", Toast.LENGTH_LONG)
					.show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The URI the camera returned wins. Otherwise photoUri from callCamera is used, but only
		// if imageUri is not still holding an earlier URI that failed to resolve.
		if (data != null && data.getData() != null) {
			imageUri = data.getData();

		} else if (imageUri == null && this.photoUri != null) {
			imageUri = this.photoUri;
		}
		if (imageUri != null) {
			String fp = getRealFilePath(this, imageUri);// 文件绝对路径
			if (fp != null && !fp.equals("")) {

				// Sample size 3 shrinks each side by about that factor. The decoder may round it
				// down to 2, so a 4000x3000 photo comes back at about 2000x1500 or 1333x1000. A
				// null or empty bitmap skips display and saving.
				Bitmap bp = getBitmap(fp, 3);
				if (bp != null && bp.getByteCount() > 0) {
					Drawable drawable = new BitmapDrawable(bp);
					// setBackground needs API 16, which is why NewApi is suppressed on this
					// method.
					iv_take_photo.setBackground(drawable);
					// SaveBitmap names the file after deliverCode, so a second photo for the same
					// waybill overwrites the first.
					path = SaveBitmap(bp);// bitmap文件保存到SD卡
					// Location starts only when isWifi reports an active network and the client is
					// not already running.
					if (isWifi(getApplicationContext()) && mLocationClient != null
							&& !mLocationClient.isStarted()) {
						mLocationClient.start();
					}
				}
				// The camera's original is deleted even when decoding failed, so after a failed
				// decode no copy of the photo is kept.
				deleteLatestPhoto(fp);// 删除系统相册生成的照片文件
				imageUri = null;
			}
		}
	}

	// 获取网络连接状态
	public boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = cm.getActiveNetworkInfo();
		// Returns true for any active network, whatever its type. A null NetworkInfo means no
		// connection and gives false.
		return networkINfo == null ? false : true;
	}

	/**
	 * 调用系统相机
	 */
	private void callCamera() {
		// Inserts an empty image row titled yyyyMMddHHmmss.jpg into external MediaStore. This
		// gives the camera a content URI to write into and gives onActivityResult the fallback in
		// photoUri.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String filename = timeStampFormat.format(new Date()) + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, this.reqCode);
	}

	public String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		// A URI with no scheme or a file scheme uses its path directly. A content scheme reads the
		// DATA column of the first row. Any other scheme, an empty cursor or a missing column
		// gives null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme))
			data = uri.getPath();
		else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found, and the method returns data
				// only after that.
				cursor.close();
			}
		}
		return data;
	}

	private Bitmap getBitmap(String path, int inSampleSize) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// This first pass only fills size fields in ops and returns no bitmap. The second decode
		// applies the sample size in ARGB_8888 and returns null if the file cannot be decoded.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		ops.inSampleSize = inSampleSize;
		ops.inJustDecodeBounds = false;
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, ops);
	}

	// 附加水印后保存到SD卡
	public String SaveBitmap(Bitmap bmp) {
		// Copies bmp onto a new mutable bitmap of the same size, then draws the launcher icon at
		// its top-left corner.
		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmp, 0, 0, null);
		Bitmap bmps = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		canvas.drawBitmap(bmps, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// The folder is created on first use. The mkdirs result is ignored, so a failure shows up
		// only as the write exception below.
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Runningfish/photo");
		if (!file.exists()) {
			file.mkdirs();
		}
		String filename = "";
		try {
			// If deliverCode is null, the concatenation makes the name "null.jpg".
			filename = deliverCode + ".jpg";
			FileOutputStream fileOutputStream = new FileOutputStream(
					file.getPath() + "/" + filename);
			// JPEG quality 50 out of 100 keeps the upload file small. The stream is closed only
			// when compress returns without throwing.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
			fileOutputStream.close();
			System.out.println("saveBmp is here" + file.getPath() + "/"
					+ filename);
		} catch (Exception e) {
			e.printStackTrace();
			// 没有存下：返回空路径，提交时按未拍照处理
			return "";
		}
		return file.getPath() + "/" + filename;
	}

	// 删除系统相机照片文件
	private void deleteLatestPhoto(String path) {
		// Callers pass a non-null path; an empty one is only logged. File.delete returns false,
		// rather than throwing, when the file is missing.
		if (!path.equals("")) {
			boolean bool_delete = new File(path).delete();
			System.out.println(this + "====删除系统拍照图片" + path + "结果::"
					+ bool_delete);
		} else {
			System.out.println(this + "====系统拍照图片路径为空！不需删除！");
		}
	}

	/**
	 * 获取当前定位后的回调方法
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Keeps the fix for commit, shows it as a toast and stops the client. A null location leaves the client running
		 * until the next 1000 ms request.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double Longitude=location.getLongitude();
				double Latitude=location.getLatitude();
				longitude = Longitude + "";
				latitude = Latitude + "";
				Toast.makeText(getApplicationContext(),"拍照经纬度："+Longitude+","+Latitude, Toast.LENGTH_LONG).show();

				mLocationClient.stop();// 定位成功后就停止定位，减少资源消耗
			}
		}
	}
}
