package com.landevia.shmuseum.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small string cache in the app's cache folder: one file per key, holding the time it expires
 * (0 = never) on its first line and the value after it.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        write(key, 0, value);
    }

    /**
     * The value expires saveTime seconds from now.
     */
    public void put(String key, String value, int saveTime) {
        write(key, System.currentTimeMillis() + saveTime * 1000L, value);
    }

    /**
     * Null when the key is absent or its value has expired.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists())
            return null;
        try {
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int n = 0;
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) break;
                    n += r;
                }
            } finally {
                in.close();
            }
            String content = new String(bytes, "UTF-8");
            int newline = content.indexOf('\n');
            long expires = Long.parseLong(content.substring(0, newline));
            if (expires != 0 && expires < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return content.substring(newline + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void write(String key, long expires, String value) {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write((expires + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
