/*
 * Each request carries the fixed app_id and the device locale; getitem adds the scene's tag.
 */
package com.garvonor.arservice.tool;

import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * Parameters of the arshare requests.
 */
public class RequestParam {

    private static RequestParams PrepareParams() {
        RequestParams params = new RequestParams();
        params.put("app_id", "170301");
        // Locale.toString gives the language_COUNTRY form, e.g. "zh_CN".
        params.put("lang", Locale.getDefault().toString());
        return params;
    }

    public static RequestParams params_getlist() {
        return PrepareParams();
    }

    public static RequestParams params_getitem(String tag) {
        RequestParams params = PrepareParams();
        params.put("tag", tag);
        return params;
    }
}
