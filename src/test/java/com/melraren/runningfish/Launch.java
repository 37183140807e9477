package com.melraren.runningfish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.runningfish.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动（mvn -q test -Dtest=Launch）：启动备用后端并指向它，从启动页起依次建出应用启动的界面，
 * 直到不再启动新界面；打印前台界面可见的文字，并把它存为 target/screen.png。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity current = start(WelcomeActivity.class);
		Intent next;
		while ((next = started(current)) != null) {
			current = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		View decor = current.getWindow().getDecorView();
		System.out.println("== " + current.getClass().getSimpleName());
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** 界面接着启动的界面；启动页在线程里睡 500 ms 后才跳转，所以等上几秒 */
	private Intent started(Activity activity) {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
