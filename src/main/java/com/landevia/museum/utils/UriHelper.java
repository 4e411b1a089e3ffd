package com.landevia.museum.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path of a picked image: a file URI's path, the media store's path, or else a copy of
 * the content in the cache folder.
 */
public class UriHelper {
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				String path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
				if (path != null && new File(path).exists())
					return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
