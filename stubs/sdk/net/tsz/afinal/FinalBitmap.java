// Stand-in for the afinal library: loads an image (http(s) URL, file:// or plain path) off the main thread
// and sets it on the view on the main thread. An http URL goes to the runningfish.server property when set.
package net.tsz.afinal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(View view, String uri) {
		display(view, uri, 0, 0);
	}

	public void display(final View view, final String uri, final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					bitmap = decode(read(uri), width, height);
				} catch (IOException e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}).start();
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			String server = System.getProperty("runningfish.server");
			URL url = new URL(uri);
			if (server != null) {
				url = new URL(server + url.getFile());
			}
			in = ((HttpURLConnection) url.openConnection()).getInputStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	// 给定宽高时按2的倍数缩小解码
	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
