/*
 * Reads tag_id from the launching intent and shows it as text. It then renders a QR code of the
 * share link built from it as a 512 by 512 bitmap. A failed encoding is logged and leaves the
 * image empty. Tapping the layout closes the screen.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the QR code of the share link of the extra "tag_id"; a tap closes it.
 */
public class ShareQrCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_qrcode);
		String tag_id = getIntent().getStringExtra("tag_id");
		((TextView) findViewById(R.id.txt_qrcode_tag)).setText(tag_id);
		try {
			((ImageView) findViewById(R.id.img_qrcode)).setImageBitmap(encode("http://museum-share.example/" + tag_id, 512));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.lay_qrcode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	static Bitmap encode(String text, int size) throws Exception {
		// Requests the matrix at the bitmap's own size so each entry maps to one pixel.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		// Row-major fill: pixel (3, 2) lands at 2 × 512 + 3 = 1027; set entries become black, all
		// others white.
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
