/*
 * Turns the string passed as the "qr" extra into a 400x400 QR bitmap via QRUtils.CreateQR, using
 * the launcher icon as an input, and shows it as the image view's background. The close button
 * finishes the screen.
 */
package com.melraren.runningfish.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.utils.QRUtils;

public class QRActivity extends BaseActivity {
    private ImageView iv_qr;
    private Button btn_close;

    @Override
    @TargetApi(16)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        initTitle("扫码付");
        findView();
        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with a bundle. A missing or empty "qr" value leaves the image blank but the screen still
        // works.
        String qr = getIntent().getExtras().getString("qr");
        if (qr != null && !qr.equals("")) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            Bitmap bitmap = QRUtils.CreateQR(qr, 400, 400, bmp, 20);
            // The bitmap is wrapped with the app's Resources so the drawable uses the display
            // density.
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            iv_qr.setBackground(bd);
        }
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRActivity.this.finish();
            }
        });
    }

    private void findView() {
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        btn_close = (Button) findViewById(R.id.btn_close);
    }
}
