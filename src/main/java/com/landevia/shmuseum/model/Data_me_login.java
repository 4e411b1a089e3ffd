/*
 * Gson-mapped reply: int code plus data with state, msg, token, uid, citycode and a citylist of
 * City objects; it has no count_newmsg field.
 */
package com.landevia.shmuseum.model;

import com.google.gson.annotations.SerializedName;
import com.landevia.shmuseum.object.City;

import java.io.Serializable;
import java.util.ArrayList;

public class Data_me_login implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public mydata data;
    public class mydata {
        /**
         * Boxed like uid and citycode, so each is null when its key is missing.
         */
        @SerializedName("state")
        public Integer state;
        @SerializedName("msg")
        public String msg;
        @SerializedName("token")
        public String token;
        @SerializedName("uid")
        public Integer uid;
        @SerializedName("citycode")
        public Integer citycode;
        @SerializedName("citylist")
        public ArrayList<City> citylist;
    }
}
