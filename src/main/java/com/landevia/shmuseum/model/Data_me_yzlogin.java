/*
 * Gson target for a reply whose data returns an access_token with a cookie_key and cookie_value
 * pair, plus msg; each string is null when its key is absent.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data_me_yzlogin implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;

    public class mydata {
        @SerializedName("msg")
        public String msg;
        @SerializedName("access_token")
        public String access_token;
        @SerializedName("cookie_key")
        public String cookie_key;
        @SerializedName("cookie_value")
        public String cookie_value;
    }
}
