package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.edmodo.cropper.CropImageView;
import com.landevia.museum.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture in the extra "file": the user sets the frame, and the crop is saved as
 * "filename" in the story folder "filedir"; its path comes back in the extra "file".
 */
public class ImageCropActivity extends Activity {
	CropImageView cropImageView;
	String filename, filedir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);
		filename = getIntent().getStringExtra("filename");
		filedir = getIntent().getStringExtra("filedir");
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		Bitmap bitmap = decode(getIntent().getStringExtra("file"), 1280);
		if (bitmap == null) {
			finish();
			return;
		}
		cropImageView.setImageBitmap(bitmap);
		findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	/** Reads the picture, scaled down by powers of two until its longer side is at most maxSize. */
	static Bitmap decode(String path, int maxSize) {
		if (path == null || !new File(path).exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSize)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void saveCrop() {
		try {
			File file = Utils.getOutputMediaFile(filedir, filename, getApplicationContext());
			FileOutputStream out = new FileOutputStream(file);
			cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Intent intent = new Intent();
			intent.putExtra("file", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
