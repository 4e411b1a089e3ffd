package com.garvonor.arservice.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.model.Data_ar_datalist;
import com.landevia.shmuseum.model.Data_ar_list;
import com.landevia.shmuseum.model.Data_ar_scene;
import com.landevia.shmuseum.model.Data_ar_target;
import com.landevia.shmuseum.model.Data_ar_targets;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Files of the AR content module, all under files/arcontent: the saved scene list (scenes.json),
 * the installed packages (arlists.json, one folder per tag) and the targets of the scene being
 * opened (targets.json).
 */
public class Common {
    /**
     * Time of the last scene list request in ms, shared by ARContentActivity and ARContentFragment.
     */
    public static long lastUpdate = 0;

    private static File arcontent(Context context, String name) {
        return new File(context.getFilesDir().getAbsolutePath() + "/arcontent", name);
    }

    private static String readFile(File file) {
        if (!file.exists()) return null;
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeFile(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list of the last accepted getlist answer, or null if none was saved.
     */
    public static ArrayList<Data_ar_scene> loadScenes(Context context) {
        String str = readFile(arcontent(context, "scenes.json"));
        if (str == null) return null;
        Data_ar_datalist scenes = new Gson().fromJson(str, Data_ar_datalist.class);
        return (scenes == null || scenes.data == null) ? null : scenes.data.list;
    }

    public static void saveScenes(Context context, String str) {
        writeFile(arcontent(context, "scenes.json"), str);
    }

    /**
     * Removes the installed packages whose expiry date (unix seconds) has passed.
     */
    public static void clearCaches(Context context) {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if (arlists == null) return;

        long ts = Calendar.getInstance().getTimeInMillis();
        for (Data_ar_list arlist : arlists) {
            if (arlist.expdate != null && arlist.expdate * 1000L < ts) deleteARList(context, arlist.tag);
        }
    }

    public static ArrayList<Data_ar_list> loadARLists(Context context) {
        String str = readFile(arcontent(context, "arlists.json"));
        if (str == null) return null;
        return new Gson().fromJson(str, new TypeToken<ArrayList<Data_ar_list>>() {
        }.getType());
    }

    private static void saveARLists(Context context, ArrayList<Data_ar_list> arlists) {
        writeFile(arcontent(context, "arlists.json"), new Gson().toJson(arlists));
    }

    public static Data_ar_list findARList(Context context, ArrayList<Data_ar_list> arlists, String tag) {
        if (arlists == null || tag == null) return null;
        for (Data_ar_list arlist : arlists) {
            if (tag.equals(arlist.tag)) return arlist;
        }
        return null;
    }

    /**
     * Records an installed package; an older record of the same tag is replaced.
     */
    public static void addARList(Context context, Data_ar_list arlist) {
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        if (arlists == null) arlists = new ArrayList<>();
        Data_ar_list old = findARList(context, arlists, arlist.tag);
        if (old != null) arlists.remove(old);
        arlists.add(arlist);
        saveARLists(context, arlists);
    }

    /**
     * Deletes the folder of a package and its record.
     */
    public static void deleteARList(Context context, String tag) {
        com.landevia.shmuseum.helper.Common.deleteRecursive(arcontent(context, tag));
        ArrayList<Data_ar_list> arlists = loadARLists(context);
        Data_ar_list arlist = findARList(context, arlists, tag);
        if (arlist == null) return;
        arlists.remove(arlist);
        saveARLists(context, arlists);
    }

    public static void makeDirectory(Context context, String tag) {
        arcontent(context, tag).mkdirs();
    }

    /**
     * Unpacks a zip file into the folder location, as the main app's AR data is unpacked.
     */
    public static void unzip(String zipFile, String location) throws IOException {
        com.landevia.shmuseum.helper.Common.unzip(zipFile, location);
    }

    /**
     * Writes files/arcontent/targets.json ({"images":[...]}) with the targets of the package tag:
     * each image as a path from that folder, each video as a path from the app's data folder.
     */
    public static void saveTargets(Context context, String tag, ArrayList<Data_ar_target> targets) {
        if (targets != null) {
            for (Data_ar_target target : targets) {
                target.image = tag + "/" + target.name + ".jpg";
                if (target.media == 0)
                    target.video = context.getFilesDir().getName() + "/arcontent/" + tag + "/" + target.name + ".mp4";
            }
        }
        Data_ar_targets file = new Data_ar_targets();
        file.targetlist = targets;
        writeFile(arcontent(context, "targets.json"), new Gson().toJson(file));
    }

    public static ArrayList<Data_ar_target> loadTargets(Context context) {
        String str = readFile(arcontent(context, "targets.json"));
        if (str == null) return null;
        Data_ar_targets file = new Gson().fromJson(str, Data_ar_targets.class);
        return (file == null) ? null : file.targetlist;
    }
}
