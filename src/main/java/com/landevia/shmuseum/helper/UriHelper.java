/*
 * Resolves a picture Uri to a file path. File Uris give their path directly. Document Uris are
 * mapped by their document id to external storage, a downloads row or a media row. Any other Uri
 * is looked up in the content resolver's data column. The result is null when the query finds no
 * row or throws.
 */
package com.landevia.shmuseum.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked or captured picture into a file path.
 */
public class UriHelper {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids hold a type and a value split by a colon. For a media id "image:123",
            // split[1] is "123" and is looked up as the _id of an image.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0])), null, null);
            // media documents: "image:123"
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
        }

        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read; a null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            // A failed query or a missing column is logged and also ends in null.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after the return above.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
