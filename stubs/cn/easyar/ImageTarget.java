/* Stand-in for EasyAR 2.x (cn.easyar), which cannot be had here: only the members the project calls. */
package cn.easyar;

import android.app.ActivityThread;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** An image to track, with its size: width 1, height as the image's aspect gives it. */
public class ImageTarget extends Target {
    final File image;

    ImageTarget(String name, File image) {
        super(name);
        this.image = image;
    }

    /**
     * Every entry of a targets file: {"images":[{"name":..., "image": path from the file's folder}, ...]}.
     * An unreadable file gives no targets.
     */
    public static ArrayList<ImageTarget> setupAll(String path, int storageType) {
        ArrayList<ImageTarget> list = new ArrayList<ImageTarget>();
        File file = file(path, storageType);
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            in.close();
            JSONArray images = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                list.add(new ImageTarget(image.getString("name"), new File(file.getParentFile(), image.getString("image"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** A path of storage type 0 (App) is taken from the app's data folder, else as it is. */
    static File file(String path, int storageType) {
        if (storageType == 0) return new File(ActivityThread.currentApplication().getFilesDir().getParentFile(), path);
        return new File(path);
    }

    /** A new vector on each call (callers change it in place). */
    public Vec2F size() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return new Vec2F(1, options.outWidth > 0 ? (float) options.outHeight / options.outWidth : 1);
    }
}
