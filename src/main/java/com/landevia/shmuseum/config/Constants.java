package com.landevia.shmuseum.config;

import android.os.Environment;

import java.io.File;

public class Constants {
    /** The server address (scheme, host and port) that every HTTP call of the app goes to; it keeps its own path and query. */
    public static String SERVER_URL = "http://localhost:8910";

    // preference keys
    public static final String PREF_UID = "uid";
    public static final String PREF_TOKEN = "token";
    public static final String PREF_CITYCODE = "citycode";
    public static final String PREF_STATE = "state";
    public static final String PREF_UNIONID = "unionid";
    public static final String PREF_NAME = "name";
    public static final String PREF_PHOTO = "photo";
    public static final String PREF_GENDER = "gender";
    public static final String PREF_CONTACT = "contact";
    public static final String PREF_PUSH_ID = "push_id";
    public static final String PREF_CITYLIST = "citylist";
    public static final String PREF_STORE_URL = "store_url";
    public static final String PREF_ORDER_URL = "order_url";
    public static final String PREF_CLIENT_ID = "client_id";
    public static final String PREF_HOLOGRAM = "hologram";
    public static final String PREF_CAMERA = "camera";

    /** The folder on external storage that camera pictures are written to. */
    public static String storagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "EnjoyMuseums";
}
